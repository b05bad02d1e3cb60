/*
 * Pool slot 0x33, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x33 extends PoolableActivity {
}
