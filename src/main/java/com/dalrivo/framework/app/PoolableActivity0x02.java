/*
 * Pool slot 0x02, loaded by name; inherits all PoolableActivity behavior.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x02 extends PoolableActivity {
}
