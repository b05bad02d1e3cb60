/*
 * Pool slot 0x19, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x19 extends PoolableActivity {
}
