/*
 * Robolectric tests of the plugin list and a plugin's page, tapping the MyMoney button and
 * checking the ActionEntity state, the download manager and the installer that is started. entity
 * reads the plugin's row, optionally filtered by state, so a non-null entity(2) means the chooser
 * lists it; rows reads the labels and buttons of laid-out list children. startDownload taps the
 * button on Wi-Fi while the app is missing and returns the download id, which complete then
 * reports as finished. After a toggle the tests advance the looper 1500 ms before checking, so
 * delayed work has run.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.mymoney.MyMoneyAction;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.platform.actiontab.PluginListActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The plugin list and a plugin's page: enabling, disabling, downloading the app a plugin needs.
 * The MyMoney extension needs the app com.mymoney.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginListTest {
	/**
	 * The plugin is identified by its action class name, the name field of its ActionEntity.
	 */
	private static final String PLUGIN = MyMoneyAction.class.getName();
	private final SmartKey app = SmartKey.getInstance();

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		// idle() runs what is due now; idleFor then moves the clock forward so tasks posted with a
		// delay of up to millis run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ActionEntity entity(Integer state) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("name", PLUGIN);
		if (state != null)
			fields.put("state", state); // the chooser shows state 2 only
		// A null state matches any state; no match gives null instead of an exception.
		return app.getRepository(ActionEntity.class).queryByFields(fields).stream().findFirst().orElse(null);
	}

	private void installApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.mymoney";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The rows' labels and buttons, once laid out. */
	private Map<String, Button> rows(ListView list) {
		// Idling first lets the list lay out; only children on screen are read, and the
		// LinkedHashMap keeps their order.
		idle(0);
		Map<String, Button> rows = new LinkedHashMap<String, Button>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.put(((TextView) row.findViewById(R.id.activity_plugin_list_item_label)).getText().toString(),
					(Button) row.findViewById(R.id.activity_plugin_list_item_button_install));
		}
		return rows;
	}

	private Button rowButton(ListView list) {
		// Null when the MyMoney row is not among the children on screen.
		return rows(list).get("MyMoney");
	}

	private ListView openList() {
		return (ListView) Robolectric.buildActivity(PluginListActivity.class).setup().get()
				.findViewById(R.id.activity_plugin_listview);
	}

	/** Taps "Enable" on Wi-Fi while com.mymoney is missing: returns the id of the download enqueued. */
	private long startDownload(ListView list) {
		// The tap is made with a connected Wi-Fi network active, the case in which it enqueues a
		// download.
		shadowOf((ConnectivityManager) SystemServices.getConnectivityManager(app)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		rowButton(list).performClick();
		idle(0);
		Cursor cursor = SystemServices.getDownloadManager(app).query(new DownloadManager.Query());
		// Fails if nothing was enqueued; the first row of the query is taken as the download.
		assertTrue(cursor.moveToFirst());
		return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
	}

	private void complete(long download) {
		send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		idle(0);
	}

	@Test
	public void theListShowsTheExtensionsInPriorityOrderWithTheirState() {
		Map<String, Button> rows = rows(openList());
		// Only rows on screen are read, so the list is checked for the first five in priority
		// order.
		assertEquals("[Search, Picture albums, Voice input, MyMoney, Train tickets]", rows.keySet().toString()); // the rows on screen
		assertEquals("Enable", rows.get("MyMoney").getText().toString());
		assertFalse("built-in actions are not listed", rows.containsKey("Home"));
	}

	@Test
	public void disablingThenEnablingAPluginTakesItOutOfTheChooserAndBack() {
		installApp();
		ActionEntity enabled = entity(null);
		// The entity is put in STATE_INSTALLED directly, with the app installed, so the row starts
		// at "Disable".
		enabled.setState(ActionEntity.STATE_INSTALLED);
		app.getRepository(ActionEntity.class).update(enabled);
		ListView list = openList();
		assertEquals("Disable", rowButton(list).getText().toString());

		rowButton(list).performClick();
		idle(1500);
		// A null entity(2) after disabling means the plugin left the chooser; after enabling it is
		// back.
		assertNull(entity(2));
		rowButton(list).performClick();
		idle(1500);
		assertNotNull(entity(2));
	}

	@Test
	public void enablingWithTheAppMissingDownloadsItAndStartsTheInstaller() {
		long download = startDownload(openList());
		// The inner shadowOf reaches the download manager's shadow, the outer one the shadow of
		// the request enqueued under that id.
		assertEquals("http", shadowOf(shadowOf(SystemServices.getDownloadManager(app)).getRequest(download)).getUri().getScheme());
		assertEquals(ActionEntity.STATE_DOWNLOADING, entity(null).getState());

		// Completion starts an ACTION_VIEW for the package-archive MIME type and moves the state
		// from DOWNLOADING to DOWNLOADED.
		complete(download);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(ActionEntity.STATE_DOWNLOADED, entity(null).getState());
	}

	@Test
	public void theInstalledAppEnablesThePluginAndLeavesWiFiAsItIs() {
		complete(startDownload(openList()));
		SystemServices.getWifiManager(app).setWifiEnabled(false); // the user has switched Wi-Fi off since
		installApp();
		// Robolectric registers a manifest receiver for its actions only, so the system's PACKAGE_ADDED
		// (with its package: data) is handed to the receiver here.
		new PluginInstallationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mymoney")));
		// Idles so the enabling started by the receiver has run before the chooser state and Wi-Fi
		// are checked.
		idle(1500);
		assertNotNull(entity(2));
		assertFalse(SystemServices.getWifiManager(app).isWifiEnabled());
	}

	@Test
	public void cancelStopsAPendingInstall() {
		ListView list = openList();
		startDownload(list);
		assertEquals("Cancel", rowButton(list).getText().toString());
		rowButton(list).performClick();
		idle(0);
		// Cancel removes the enqueued request and puts the state back to UNINSTALLED.
		assertEquals(0, shadowOf(SystemServices.getDownloadManager(app)).getRequestCount());
		assertEquals(ActionEntity.STATE_UNINSTALLED, entity(null).getState());
	}

	@Test
	public void thePluginPageShowsOnePluginAndTogglesIt() {
		installApp();
		// plugin_id carries the action's class name, the same key entity queries by.
		Intent open = new Intent(app, PluginInfoActivity.class).putExtra("plugin_id", PLUGIN);
		PluginInfoActivity page = Robolectric.buildActivity(PluginInfoActivity.class, open).setup().get();
		assertEquals("MyMoney", ((TextView) page.findViewById(R.id.activity_plugin_info_name)).getText().toString());
		Button toggle = (Button) page.findViewById(R.id.activity_plugin_info_button_install);
		assertEquals("Enable", toggle.getText().toString());
		toggle.performClick();
		// The page finishes on the tap; the enabling itself is only seen after idling.
		assertTrue(page.isFinishing());
		idle(1500);
		assertNotNull(entity(2));

		// A fresh page reads the enabled state, so the same button now disables the plugin.
		page = Robolectric.buildActivity(PluginInfoActivity.class, open).setup().get();
		((Button) page.findViewById(R.id.activity_plugin_info_button_install)).performClick();
		idle(1500);
		assertNull(entity(2));
	}
}
