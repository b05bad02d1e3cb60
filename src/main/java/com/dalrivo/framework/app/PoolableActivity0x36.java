/*
 * Pool slot 0x36, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x36 extends PoolableActivity {
}
