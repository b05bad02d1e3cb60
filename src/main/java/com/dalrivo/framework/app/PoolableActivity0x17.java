/*
 * Pool slot 0x17, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x17 extends PoolableActivity {
}
