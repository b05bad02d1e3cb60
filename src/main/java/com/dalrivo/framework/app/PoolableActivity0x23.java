/*
 * Pool slot 0x23, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x23 extends PoolableActivity {
}
