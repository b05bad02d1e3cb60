/*
 * Pool slot 0x28, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x28 extends PoolableActivity {
}
