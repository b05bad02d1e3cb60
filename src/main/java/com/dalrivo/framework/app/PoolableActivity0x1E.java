/*
 * Pool slot 0x1E, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x1E extends PoolableActivity {
}
