/*
 * Adds no members of its own to PoolableActivity; all behaviour is inherited.
 */
package com.dalrivo.framework.app;

public class PoolableActivity0xFB extends PoolableActivity {
}
