/*
 * Pool slot 0x24, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x24 extends PoolableActivity {
}
