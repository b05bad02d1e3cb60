/*
 * Pool slot 0x2C, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x2C extends PoolableActivity {
}
