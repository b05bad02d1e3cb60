/*
 * Pool slot 0x13, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x13 extends PoolableActivity {
}
