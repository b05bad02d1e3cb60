/*
 * Pool slot 0x21, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x21 extends PoolableActivity {
}
