/*
 * Pool slot 0x04, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x04 extends PoolableActivity {
}
