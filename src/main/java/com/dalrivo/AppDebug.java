/*
 * Compile-time debug flag; as the constant stands, isDebug always returns false.
 */
package com.dalrivo;

/**
 * Whether this is a debug build; the application hands it to SmartKey.setMode.
 */
public final class AppDebug {
	private static final boolean DEBUG = false;

	private AppDebug() {}

	public static boolean isDebug() {
		return DEBUG;
	}
}
