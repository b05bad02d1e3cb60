/*
 * Pool slot 0x18, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x18 extends PoolableActivity {
}
