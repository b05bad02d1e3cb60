/*
 * Pool slot 0x2F, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x2F extends PoolableActivity {
}
