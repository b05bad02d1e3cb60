/*
 * Pool slot 0x06, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x06 extends PoolableActivity {
}
