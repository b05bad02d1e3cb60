/*
 * Pool slot 0x20, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x20 extends PoolableActivity {
}
