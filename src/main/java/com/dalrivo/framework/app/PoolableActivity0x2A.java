/*
 * Pool slot 0x2A, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x2A extends PoolableActivity {
}
