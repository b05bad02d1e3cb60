/*
 * Launches a fixed third-party app by explicit component when its gesture fires, and opens an
 * in-app web page when that activity cannot be started. The constructor always allows the app's
 * package in the session; if the app is not installed, it also allows every package that can view
 * two web links, so a browser used to fetch the app is permitted too. run() later starts the app
 * from getContext(). DESCRIPTOR gives the framework this action's icon, label, description and
 * runner class.
 */
package com.belmelia.plugin.budejie;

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

import java.util.List;

public class BudejieAction extends Action<BudejieSetting> {

	/**
	 * Extra key for the page title passed to the web activity in run()'s fallback.
	 */
	public static final String EXTRA_TITLE = "title";

	public static final Action.ActionDescriptor<BudejieAction, BudejieSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<BudejieAction, BudejieSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_budejie_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_budejie_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_budejie_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_budejie_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return BudejieActionRunner.class;
		}

	};

	private static final Logger LOG = LoggerFactory
			.getLogger(BudejieAction.class);

	public BudejieAction(final Session session, BudejieSetting actionSetting) {
		super(session, actionSetting);
		// The package is allowed whether or not it is installed, so the app is permitted once
		// run() starts it.
		session.addAllowedPackages(new String[] { "com.budejie.www" });
		session.addFlags(7);
		Context context = getContext();
		PackageManager packageManager = context.getPackageManager();
		try {
			// Used only as an installed check: success leaves the allowed list as is, and
			// NameNotFoundException enters the browser-allowing branch.
			packageManager.getPackageInfo("com.budejie.www", 0);
		} catch (PackageManager.NameNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.vendor.example"));
			List<ResolveInfo> resolveInfos = packageManager
					.queryIntentActivities(intent, 0);
			// Each activity that can view the link adds its package, e.g. two installed browsers
			// add two packages; a null or empty result adds nothing.
			if (resolveInfos != null && !resolveInfos.isEmpty()) {
				for (ResolveInfo ri : resolveInfos) {
					session.addAllowedPackages(new String[] { ri.activityInfo.packageName });
				}
			}
			// The same intent is reused with a second link, so handlers of both links are allowed;
			// a package found for both is just passed to addAllowedPackages again.
			intent.setData(Uri
					.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj"));
			resolveInfos = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfos != null && !resolveInfos.isEmpty()) {
				for (ResolveInfo ri : resolveInfos) {
					session.addAllowedPackages(new String[] { ri.activityInfo.packageName });
				}
			}
		}
	}

	@Override
	public void run() {
		Context context = getContext();
		try {
			Intent intent = new Intent();
			intent.setClassName("com.budejie.www",
					"com.budejie.www.activity.LaucherActivity");
			// NEW_TASK lets startActivity work from a non-activity context; CLEAR_TOP brings an
			// existing instance of the target activity forward instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.error(e);
			try {
				// The web activity is looked up by name at run time, so if it is absent the error
				// is only logged and nothing opens.
				Class<?> clazz = Class.forName("com.dalrivo.platform.WebActivity");
				Intent intent = new Intent(context, clazz);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url",
						context.getString(R.string.action_budejie_url));
				intent.putExtra(EXTRA_TITLE,
						context.getString(R.string.action_budejie_title));
				context.startActivity(intent);
			} catch (ClassNotFoundException e1) {
				LOG.error(e1);
			}
		}
	}

}
