/*
 * Pool slot 0x0E, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x0E extends PoolableActivity {
}
