/*
 * Pool slot 0x1F, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x1F extends PoolableActivity {
}
