/*
 * Pool slot 0x10, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x10 extends PoolableActivity {
}
