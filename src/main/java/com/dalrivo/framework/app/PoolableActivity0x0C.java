/*
 * Pool slot 0x0C, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x0C extends PoolableActivity {
}
