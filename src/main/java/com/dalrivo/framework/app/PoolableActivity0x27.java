/*
 * Pool slot 0x27, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x27 extends PoolableActivity {
}
