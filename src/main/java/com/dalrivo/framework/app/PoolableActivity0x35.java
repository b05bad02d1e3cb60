/*
 * Pool slot 0x35, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x35 extends PoolableActivity {
}
