/*
 * Pool slot 0x37, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x37 extends PoolableActivity {
}
