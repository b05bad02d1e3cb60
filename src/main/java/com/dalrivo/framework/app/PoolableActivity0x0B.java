/*
 * Pool slot 0x0B, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x0B extends PoolableActivity {
}
