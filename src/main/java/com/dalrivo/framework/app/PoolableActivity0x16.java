/*
 * Pool slot 0x16, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x16 extends PoolableActivity {
}
