/*
 * Pool slot 0x09, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x09 extends PoolableActivity {
}
