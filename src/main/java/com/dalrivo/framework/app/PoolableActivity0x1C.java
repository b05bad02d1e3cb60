/*
 * Pool slot 0x1C, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x1C extends PoolableActivity {
}
