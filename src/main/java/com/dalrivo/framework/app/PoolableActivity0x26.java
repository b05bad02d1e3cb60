/*
 * Pool slot 0x26, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x26 extends PoolableActivity {
}
