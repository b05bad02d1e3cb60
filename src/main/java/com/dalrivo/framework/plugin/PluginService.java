/*
 * Base class for plugin services that PluginServiceManager runs itself instead of the system;
 * attach is the host's only hook into it.
 */
package com.dalrivo.framework.plugin;

import android.app.Service;
import android.content.Context;

/**
 * A plugin's service. It is not declared to the system: PluginServiceManager creates, starts and
 * stops it inside its own process-wide service.
 */
public abstract class PluginService extends Service {

	/**
	 * Gives the plugin service the host's context before its onCreate runs.
	 */
	void attach(Context base) {
		attachBaseContext(base);
	}
}
