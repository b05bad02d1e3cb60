/*
 * Pool slot 0x22, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x22 extends PoolableActivity {
}
