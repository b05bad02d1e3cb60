/*
 * Gesture action that starts an external app through a custom intent action, and sends the user to
 * a download page when nothing handles that action. The static DESCRIPTOR gives the framework the
 * icon, label, description, runner class and one dependency record. The constructor runs before
 * run() and adds the target package to the session's allowed list. If that package is not
 * installed, it also allows every activity that resolves a plain web link or the download link,
 * the same kind of view intent that run() falls back to.
 */
package com.belmelia.plugin.mymoney;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;

import java.util.List;

public class MyMoneyAction extends Action<MyMoneySetting>
{
	/**
	 * The icon and the selected icon are the same drawable, so the action looks the same whether
	 * or not it is chosen.
	 */
	public static final Action.ActionDescriptor<MyMoneyAction, MyMoneySetting> DESCRIPTOR = new AbstractActionDescriptor<MyMoneyAction, MyMoneySetting>()
	{
		@Override
		public int getIcon()
		{
			return R.drawable.action_mymoney_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_mymoney_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_mymoney_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_mymoney_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return MyMoneyActionRunner.class;
		}

		@Override
		public ActionDependency[] getDependencies()
		{
			return dependencies;
		}

		// The only dependency record. It pairs the download link with the package name that the
		// constructor checks for.
		private final ActionDependency dependency = new ActionDependency(R.drawable.action_mymoney_icon, R.string.action_mymoney_description, R.string.action_mymoney_label,
				"http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj", "com.mymoney");

		// This line must stay below dependency because field initialisers run in textual order. If
		// the two lines were swapped, the array would hold null.
		private final ActionDependency[] dependencies = { this.dependency };
	};

	private final Logger logger = LoggerFactory.getLogger(MyMoneyAction.class);

	public MyMoneyAction(Session session, MyMoneySetting setting)
	{
		super(session, setting);

		// The package is allowed before the lookup, so it is registered whether or not it is
		// installed.
		session.addAllowedPackages(new String[] { "com.mymoney" });
		session.addFlags(7);

		Context context = this.getContext();
		PackageManager pm = context.getPackageManager();

		try
		{
			// Used only as an existence test. The returned info is discarded, and
			// NameNotFoundException is what leads to the fallback branch.
			pm.getPackageInfo("com.mymoney", 0);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			// One intent serves both queries, and only its data changes between them.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.plugin-home.example"));

			// get browsers
			List<ResolveInfo> browsers = pm.queryIntentActivities(intent, 0);
			if ((browsers != null) && !browsers.isEmpty())
			{
				for (ResolveInfo ri : browsers)
				{
					session.addAllowedPackages(new String[] { ri.activityInfo.packageName });
				}
			}

			// The second query uses the same link that run() opens on failure, so every activity
			// that can show it is also allowed.
			intent.setData(Uri.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj"));
			// get market
			List<ResolveInfo> markets = pm.queryIntentActivities(intent, 0);
			if ((markets != null) && !markets.isEmpty())
			{
				for (ResolveInfo ri : markets)
				{
					session.addAllowedPackages(new String[] { ri.activityInfo.packageName });
				}
			}
		}
	}

	@Override
	public void run()
	{
		Context ctx = this.getContext();
		try
		{
			// A custom action string with no data. NEW_TASK lets the start come from a
			// non-activity context, and CLEAR_TOP reuses an existing instance of the target
			// activity.
			Intent intent = new Intent("com.mymoney.action.NEW_LIST");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// Reached when no installed activity handles the action. The toast appears before the
			// download page is opened.
			this.logger.error(e);

			Toast.makeText(ctx, R.string.action_mymoney_not_found, Toast.LENGTH_SHORT).show();

			final Uri dlUri = Uri.parse("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj");
			Intent dlIntent = new Intent(Intent.ACTION_VIEW, dlUri);
			dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// This inner catch keeps run() from throwing when nothing can view the link either;
			// the error is only logged.
			try
			{
				ctx.startActivity(dlIntent);
			}
			catch (ActivityNotFoundException ex)
			{
				this.logger.error(ex);
			}

		}
	}
}
