/*
 * Maps resource names to ids of the running application at run time, for three resource types.
 */
package com.dalrivo;

import android.content.Context;

import com.dalrivo.framework.SmartKey;

/**
 * Looks up resource ids of the host application by name; 0 when there is no such resource.
 */
public final class ResourceUtils {
	private ResourceUtils() {}

	public static int getAnimId(String name) {
		return getId(name, "anim");
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	public static int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	private static int getId(String name, String type) {
		// Searches the package of SmartKey.getInstance(), so getStringId("title") asks that
		// package for a string named "title".
		Context app = SmartKey.getInstance();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

}
