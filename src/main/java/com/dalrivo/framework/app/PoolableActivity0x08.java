/*
 * Pool slot 0x08, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x08 extends PoolableActivity {
}
