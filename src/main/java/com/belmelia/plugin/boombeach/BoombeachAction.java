/*
 * Starts an installed game package's launcher activity when this action runs, and falls back to an
 * alert dialog hosting a download fragment when the package is missing or has no launcher
 * activity. run checks installation, and launchLauncher resolves the entry activity through
 * PackageManager and starts it in a new task. DESCRIPTOR gives the framework the icon, label,
 * description and runner class. launchActivity and startBrowser are further public entry points:
 * one starts a named activity and falls back to launcher lookup, the other opens a URI in a
 * resolved browser activity.
 */
package com.belmelia.plugin.boombeach;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.LauncherUtils;

import java.util.List;

public class BoombeachAction extends
		Action<BoombeachSetting> {
	public static final String DOWNLOAD_URL = "http://api.np.mobilem.360.cn/redirect/down/?from=zhijian&sid=1933170";
	/**
	 * The same drawable serves as both the normal and the selected icon, and getRunnerClass names
	 * the ActionRunner the framework uses for this action.
	 */
	public static final Action.ActionDescriptor<BoombeachAction, BoombeachSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<BoombeachAction, BoombeachSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_boombeach_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_boombeach_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_boombeach_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_boombeach_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return BoombeachActionRunner.class;
		}
	};
	final static Logger log = LoggerFactory
			.getLogger(BoombeachAction.class);

	public BoombeachAction(Session session,
			BoombeachSetting setting) {
		super(session, setting);
		session.addFlags(7);
	}

	@Override
	public void run() {
		// Launch the game if it is installed, otherwise offer the download dialog
		if (LauncherUtils.isInstalled("com.supercell.boombeach.qihoo"))
			launchLauncher("com.supercell.boombeach.qihoo");
		else
			showDialog();
	}

	private void launchLauncher(String packageName) {
		Context context = getContext();
		PackageManager pm = context.getPackageManager();
		// The MAIN/LAUNCHER query is limited to the one package, so only its launcher-visible
		// activities match, and the first match is treated as the entry point.
		Intent query = new Intent(Intent.ACTION_MAIN, null);
		query.addCategory(Intent.CATEGORY_LAUNCHER);
		query.setPackage(packageName);
		List<ResolveInfo> apps = pm.queryIntentActivities(query, 0);
		if (apps != null && !apps.isEmpty()) {
			ResolveInfo ri = apps.get(0);
			String className = ri.activityInfo.name; // 得到包的启动Activity
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(packageName, className);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starting an activity from a non-Activity context requires NEW_TASK, and
			// RESET_TASK_IF_NEEDED brings an existing task forward the way a home-screen launch
			// does.
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				log.error(e);
			}
		} else {
			// The package is installed but exposes no launcher activity, so the user gets the same
			// download dialog as when it is absent.
			log.warn("No launcher found for package %s\n", packageName);
			showDialog();
		}
	}

	public void launchActivity(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, className);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// setFlags replaces any earlier flags before RESET is added, so the final flags match
		// those in launchLauncher.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log.error(e);
			// Falls back to launcher lookup, which may end in the dialog; this cannot recurse,
			// because launchLauncher never calls launchActivity.
			launchLauncher(packageName);
		}
	}

	public void startBrowser(Context context, Uri uri) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// The probe uses a bare http URI to list activities that handle web links, and the target
		// uri plays no part in the lookup.
		intent.setData(Uri.parse("http://"));
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		int size = list == null ? 0 : list.size();
		Intent dlIntent = new Intent(Intent.ACTION_VIEW, uri);
		dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With two or more handlers, the second entry is set explicitly, for example [A, B] starts
		// B; with zero or one, the implicit intent leaves the choice to the system.
		if (size > 1) {
			ResolveInfo info = list.get(1);
			dlIntent = new Intent(Intent.ACTION_VIEW, uri);
			dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dlIntent.setClassName(info.activityInfo.packageName,
					info.activityInfo.name);
		}
		try {
			context.startActivity(dlIntent);
		} catch (ActivityNotFoundException e) {
			log.error(e);
		}
	}

	public void showDialog() {
		Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fragment class is sent as a Serializable extra under the key "fragment" to whatever
		// activity handles the custom ALERT action.
		intent.putExtra("fragment", BoombeachDownloadDialog.class);
		getContext().startActivity(intent);
	}
}
