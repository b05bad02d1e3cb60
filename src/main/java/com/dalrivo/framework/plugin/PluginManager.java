/*
 * On first use, builds a map from action class name to PluginInfo out of the plugins.json asset,
 * then answers lookups and orderings against it. The instance is created lazily under the class
 * lock, so the asset is parsed once per process.
 */
package com.dalrivo.framework.plugin;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's plugin registry, read from the asset plugins.json: each action class name with its
 * priority.
 */
public class PluginManager {
	private static final Logger log = LoggerFactory.getLogger(PluginManager.class);
	private static PluginManager instance;

	private final Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();

	private PluginManager() {
		// Any read or parse failure is only logged. The map keeps whatever entries were added
		// before the failure; lookups for the rest return null and comparisons put those classes
		// last.
		try {
			InputStream input = SmartKey.getInstance().getAssets().open("plugins.json");
			JSONArray array = new JSONArray(StreamUtils.readString(input));
			input.close();
			for (int i = 0; i < array.length(); i++) {
				JSONObject plugin = array.getJSONObject(i);
				String name = plugin.getString("name");
				// If a name repeats, the entry read last wins.
				plugins.put(name, new PluginInfo(name, plugin.getLong("priority")));
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	public static synchronized PluginManager getInstance() {
		if (instance == null)
			instance = new PluginManager();
		return instance;
	}

	/** The registered plugin of an action class, or null. */
	public static PluginInfo getPluginInfo(String name) {
		return getInstance().plugins.get(name);
	}

	/** Orders two action classes by ascending priority; unregistered ones come last. */
	public int compare(Class<Action<?>> lhs, Class<Action<?>> rhs) {
		// Priorities 10 and 20 give a negative result, so the first class sorts earlier. Equal
		// priorities, including two unregistered classes, compare as 0.
		return Long.compare(priority(lhs), priority(rhs));
	}

	private long priority(Class<?> clazz) {
		PluginInfo info = plugins.get(clazz.getName());
		// Keyed by the full class name from getName, so the JSON "name" must hold the name in that
		// form.
		return info == null ? Long.MAX_VALUE : info.getPriority();
	}
}
