/*
 * Keeps a process-wide cache of the launcher activities of installed apps for the search card's
 * local results. CacheStore fills it lazily on first read, or again on refresh.
 */
package com.belmelia.plugin.search.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The apps on the phone that the search card lists as local results.
 */
public final class LocalApps {
	private LocalApps() {
	}

	/**
	 * The launcher activities of the installed apps, read once and kept until cleared or
	 * refreshed.
	 */
	public static final class CacheStore {
		/**
		 * Shared by all callers. Every access is synchronized on the CacheStore class, so a
		 * refresh on a worker thread and a read from a filter thread don't interleave.
		 */
		private static List<ResolveInfo> apps;

		private CacheStore() {
		}

		public static synchronized void setApps(List<ResolveInfo> list) {
			apps = list;
		}

		/** The cached apps, read from the package manager when nothing is cached. */
		public static synchronized List<ResolveInfo> getApps(Context context) {
			if (apps == null)
				refresh(context);
			return apps;
		}

		public static synchronized void refresh(Context context) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			apps = context.getPackageManager().queryIntentActivities(intent, 0);
		}
	}
}
