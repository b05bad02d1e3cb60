/*
 * Compares Build.MANUFACTURER, ignoring case, against fixed names once, when the class loads.
 */
package com.dalrivo.framework.util;

import android.os.Build;

/**
 * One flag per vendor the program treats apart, read from Build.MANUFACTURER.
 */
public final class Manufacturer {
	public static boolean HTC = is("htc");
	public static boolean HUAWEI = is("huawei");
	public static boolean MEIZU = is("meizu");
	public static boolean MOTOROLA = is("motorola");
	public static boolean OPPO = is("oppo");
	public static boolean SAMSUNG = is("samsung");
	public static boolean XIAOMI = is("xiaomi");

	private Manufacturer() {}

	private static boolean is(String name) {
		// Called on the literal, so a null manufacturer gives false instead of throwing; "HUAWEI"
		// and "Huawei" both match.
		return name.equalsIgnoreCase(Build.MANUFACTURER);
	}
}
