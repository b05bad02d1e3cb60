/*
 * Pool slot 0x30, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x30 extends PoolableActivity {
}
