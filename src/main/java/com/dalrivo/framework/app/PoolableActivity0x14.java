/*
 * Pool slot 0x14, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x14 extends PoolableActivity {
}
