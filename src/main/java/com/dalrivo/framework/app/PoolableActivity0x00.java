/*
 * Pool slot 0x00, which PoolableActivity's static block also adds directly.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0x00 extends PoolableActivity {
}
