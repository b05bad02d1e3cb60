/*
 * Pool slot 0x32, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x32 extends PoolableActivity {
}
