/*
 * Pool slot 0x07, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x07 extends PoolableActivity {
}
