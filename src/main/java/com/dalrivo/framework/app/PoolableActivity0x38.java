/*
 * Pool slot 0x38, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x38 extends PoolableActivity {
}
