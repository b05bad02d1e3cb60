/*
 * Pool slot 0x01, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x01 extends PoolableActivity {
}
