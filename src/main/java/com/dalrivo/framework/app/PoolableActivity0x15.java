/*
 * Pool slot 0x15, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x15 extends PoolableActivity {
}
