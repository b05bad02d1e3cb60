/*
 * Pool slot 0x31, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x31 extends PoolableActivity {
}
