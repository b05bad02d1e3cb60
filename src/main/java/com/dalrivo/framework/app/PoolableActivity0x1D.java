/*
 * Pool slot 0x1D, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x1D extends PoolableActivity {
}
