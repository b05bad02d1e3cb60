/*
 * Pool slot 0x0F, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x0F extends PoolableActivity {
}
