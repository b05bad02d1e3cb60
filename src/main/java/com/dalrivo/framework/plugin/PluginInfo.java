/*
 * An immutable pair of an action class name and its priority, as read from the plugin registry.
 */
package com.dalrivo.framework.plugin;

/**
 * An action's place among the plugins: actions are ordered by priority, and a priority above
 * Integer.MAX_VALUE marks an extension the user enables from the plugin list.
 */
public class PluginInfo {
	private final String name;
	/**
	 * A long, so a value above the int range can mark an extension.
	 */
	private final long priority;

	public PluginInfo(String name, long priority) {
		this.name = name;
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public long getPriority() {
		return priority;
	}
}
