/*
 * Pool slot 0x39, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x39 extends PoolableActivity {
}
