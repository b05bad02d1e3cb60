/*
 * Pool slot 0x3A, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x3A extends PoolableActivity {
}
