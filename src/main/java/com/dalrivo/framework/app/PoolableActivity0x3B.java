/*
 * Pool slot 0x3B, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x3B extends PoolableActivity {
}
