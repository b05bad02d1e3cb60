/*
 * Static entry points that turn plugin requests into broadcasts limited to this app's package,
 * each carrying the plugin id. Enable and disable are aliases of install and uninstall. The
 * mobile-network variants send the same install broadcast, and confirmMobileDownload puts a
 * confirmation dialog in front of it. Cancel reads the stored action row first to pick which
 * cancel broadcast to send.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;

import java.util.Collections;
import java.util.List;

/**
 * What the plugin screens ask for a plugin (an action class name, the plugin_id): each request is a
 * broadcast with extra plugin_id that PluginInstallationReceiver carries out.
 */
public final class PluginActions {
	private PluginActions() {}

	/** Opens the plugin's page (PluginInfoActivity). */
	public static void openPlugin(Context context, String pluginId) {
		// Unlike the other methods, this starts a screen directly instead of sending a broadcast.
		Intent intent = new Intent(context, PluginInfoActivity.class);
		intent.putExtra("plugin_id", pluginId);
		context.startActivity(intent);
	}

	/** Installs the plugin, downloading the app it depends on when that is missing. */
	public static void install(Context context, String pluginId) {
		send(context, "com.dalrivo.intent.action.INSTALL_PLUGIN", pluginId);
	}

	/**
	 * Sends the same install broadcast.
	 */
	public static void enablePlugin(Context context, String pluginId) {
		install(context, pluginId);
	}

	/** Enables the plugin although only the mobile network is there for its download. */
	public static void enablePluginOnMobileNetwork(Context context, String pluginId) {
		// Sends the same broadcast as install.
		install(context, pluginId);
	}

	/** Asks whether to download over the mobile network, then installs. */
	public static void confirmMobileDownload(final Context context, final String pluginId) {
		// Cancel has a null listener, so it only dismisses; the install runs only from the OK
		// button.
		new android.app.AlertDialog.Builder(context).setMessage(R.string.plugin_actions_mobile_download_message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// context and pluginId are final so that the anonymous listener can
						// capture them.
						install(context, pluginId);
					}
				}).show();
	}

	public static void uninstall(Context context, String pluginId) {
		send(context, "com.dalrivo.intent.action.UNINSTALL_PLUGIN", pluginId);
	}

	public static void disablePlugin(Context context, String pluginId) {
		uninstall(context, pluginId);
	}

	/** Stops what the plugin is going through: its uninstall in state 3, else its install. */
	public static void cancel(Context context, String pluginId) {
		// Rows are matched by name against the plugin id.
		List<ActionEntity> entities = SmartKey.getInstance().getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", pluginId));
		// Only the first row's state counts; an empty result or any state other than
		// STATE_UNINSTALLING picks the install-cancel action.
		boolean uninstalling = !entities.isEmpty() && entities.get(0).getState() == ActionEntity.STATE_UNINSTALLING;
		send(context, uninstalling ? "com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL"
				: "com.dalrivo.intent.action.ACTION_PLUGIN_INSTALL_CANCEL", pluginId);
	}

	/**
	 * Every request except openPlugin goes through here, so the extra key plugin_id is what the
	 * receiving side reads.
	 */
	private static void send(Context context, String action, String pluginId) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers inside this app's package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("plugin_id", pluginId);
		context.sendBroadcast(intent);
	}
}
