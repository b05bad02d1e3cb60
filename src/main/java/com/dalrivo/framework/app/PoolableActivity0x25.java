/*
 * Pool slot 0x25, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x25 extends PoolableActivity {
}
