/*
 * Pool slot 0x2B, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x2B extends PoolableActivity {
}
