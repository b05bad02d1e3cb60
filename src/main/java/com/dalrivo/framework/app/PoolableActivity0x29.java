/*
 * Pool slot 0x29, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x29 extends PoolableActivity {
}
