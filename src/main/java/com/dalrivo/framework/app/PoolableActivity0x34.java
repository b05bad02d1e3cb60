/*
 * Pool slot 0x34, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x34 extends PoolableActivity {
}
