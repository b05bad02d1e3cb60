/*
 * Pool slot 0x11, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x11 extends PoolableActivity {
}
