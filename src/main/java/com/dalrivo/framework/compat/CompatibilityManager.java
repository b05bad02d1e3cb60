/*
 * Picks the vendor handler that best matches the device and keeps it as the process's single
 * handler. fixCompatibility loads each listed class by reflection and reads the score from a
 * throwaway instance. It then builds the winner again on the real context, and the static
 * getGalleryPath forwards to that handler. Until fixCompatibility has run, handler is null.
 */
package com.dalrivo.framework.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

/**
 * Chooses the vendor handler with the best compatibility score. The handlers are found by class
 * name; one that is not built is skipped.
 */
public class CompatibilityManager {
	private static final Logger log = LoggerFactory.getLogger(CompatibilityManager.class);

	/**
	 * A score must beat the current best strictly, so on a tie the earlier name in this list wins.
	 */
	private static final String[] HANDLERS = {
		"com.dalrivo.framework.compat.htc.HtcCompatibilityHandler",
		"com.dalrivo.framework.compat.huawei.HuaweiCompatibilityHandler",
		"com.dalrivo.framework.compat.meizu.MeizuCompatibilityHandler",
		"com.dalrivo.framework.compat.motorola.MotorolaCompatibilityHandler",
		"com.dalrivo.framework.compat.oppo.OppoCompatibilityHandler",
		"com.dalrivo.framework.compat.samsung.SamsungCompatibilityHandler",
		"com.dalrivo.framework.compat.xiaomi.XiaomiCompatibilityHandler" };

	private static final CompatibilityManager instance = new CompatibilityManager();

	private AbstractCompatibilityHandler handler;

	public static CompatibilityManager getInstance() {
		return instance;
	}

	public static String getGalleryPath() {
		return instance.handler.getGalleryPath();
	}

	public AbstractCompatibilityHandler getHandler() {
		return handler;
	}

	public void fixCompatibility(Context context) {
		// Scores are read from handlers built on a context that registers nothing, so that only
		// the chosen handler registers its receivers.
		Context probe = new ContextWrapper(context) {
			@Override
			public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
				return null;
			}
		};
		// Fallback handler on the real context, with score zero; it stays chosen when no vendor
		// scores higher or when the winner cannot be rebuilt.
		AbstractCompatibilityHandler chosen = new AbstractCompatibilityHandler(context) {};
		Class<?> best = null;
		int score = chosen.getCompatibility();
		for (String name : HANDLERS) {
			try {
				Class<?> clazz = Class.forName(name);
				int compatibility = create(clazz, probe).getCompatibility();
				if (compatibility > score) {
					score = compatibility;
					best = clazz;
				}
			} catch (ClassNotFoundException e) {
				log.debug("Compatibility handler %s not built\n", name);
			} catch (Exception e) {
				log.error(e);
			}
		}
		if (best != null) {
			try {
				// The winner is constructed a second time, now on the real context, so its
				// constructor runs twice in all.
				chosen = create(best, context);
			} catch (Exception e) {
				log.error(e);
			}
		}
		handler = chosen;
	}

	private static AbstractCompatibilityHandler create(Class<?> clazz, Context context) throws Exception {
		// Requires a public constructor that takes exactly one Context.
		return (AbstractCompatibilityHandler) clazz.getConstructor(Context.class).newInstance(context);
	}
}
