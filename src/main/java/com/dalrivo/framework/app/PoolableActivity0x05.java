/*
 * Pool slot 0x05, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x05 extends PoolableActivity {
}
