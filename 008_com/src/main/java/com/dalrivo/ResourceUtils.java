package com.dalrivo;

import android.content.Context;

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
		Context app = application();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/** The application of this process, as callers pass no context. */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
