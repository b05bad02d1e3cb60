/*
 * Pool slot 0x03, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x03 extends PoolableActivity {
}
