/*
 * Pool slot 0x12, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x12 extends PoolableActivity {
}
