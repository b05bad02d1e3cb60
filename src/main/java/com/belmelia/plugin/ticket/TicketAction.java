/*
 * Defines a gesture action that opens a monitor screen in an external ticket app through a view
 * intent on a custom-scheme URI. When no activity handles that intent, it falls back to a download
 * page. The descriptor supplies icon, label and description resources, lists the external app as a
 * dependency with its download location, and names TicketPlugin as the runner. The constructor
 * always allows the ticket app's package in the session. If that app is absent, it also allows
 * every activity that resolves a web view intent, which the fallback in run relies on.
 */
package com.belmelia.plugin.ticket;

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
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.util.List;

public class TicketAction  extends Action<TicketSetting> {
	
	private final Logger logger = LoggerFactory.getLogger(TicketAction.class);
	
	public static final Action.ActionDescriptor<TicketAction, TicketSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<TicketAction, TicketSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_ticket_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_ticket_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_ticket_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_ticket_description;
		}

		// Declares the single external app this action needs, with its download location;
		// getDependencies returns it as a one-element array built once per descriptor.
		private final ActionDependency dependency = new ActionDependency(R.drawable.action_ticket_icon,R.string.action_ticket_description,R.string.action_ticket_label,
		"http://downloads.example/ticket-app.apk","com.yipiao");
		
		private final ActionDependency[] dependencies = { dependency };
		
		@Override
		public ActionDependency[] getDependencies() {
			return dependencies;
		} 

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() { 
			return TicketPlugin.class;
		}

		

	};
	
	public TicketAction(Session session, TicketSetting setting) {
		super(session, setting);
		// The ticket app's package is allowed whether or not it is installed.
		session.addAllowedPackages(new String[]{"com.yipiao"});
		session.addFlags(7);
		//未安装车票应用时，允许浏览器和下载应用打开
				Context context = getContext();
				PackageManager pm = context.getPackageManager();
				try {
					// getPackageInfo throws NameNotFoundException when the package is absent, and
					// that exception is the only path that adds browser packages.
					pm.getPackageInfo("com.yipiao", 0);
				} catch (PackageManager.NameNotFoundException e1) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse("http://www.vendor.example"));
					// Each activity that resolves a plain web view intent has its package added,
					// one call per resolved entry; a null or empty result adds nothing.
					List<ResolveInfo> browserList = pm.queryIntentActivities(browserIntent, 0);
					if (browserList != null && !browserList.isEmpty()) {
						for (ResolveInfo ri : browserList) {
							session.addAllowedPackages(new String[]{ri.activityInfo.packageName});
					}
				}
				
						// The same intent is reused with the download location, so activities that
						// resolve that URI, which may differ from those for a plain page, are
						// allowed as well.
						browserIntent
							.setData(Uri
									.parse("http://downloads.example/ticket-app.apk"));
					List<ResolveInfo> marketList = pm.queryIntentActivities(browserIntent, 0);
					if (marketList != null && !marketList.isEmpty()) {
						for (ResolveInfo ri : marketList) {
							session.addAllowedPackages(new String[]{ri.activityInfo.packageName});
						}
					}
				}
	}

	@Override
	public void run() {
		final Context ctx = getContext();
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sy://suanya.cn/monitor/add"));
			// NEW_TASK lets this start from a context that is not an activity; CLEAR_TOP brings an
			// existing instance of the target to the top instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			logger.error(e);
			Toast.makeText(ctx, R.string.action_ticket_not_found, Toast.LENGTH_SHORT).show();
			Uri smUri = Uri.parse("http://downloads.example/ticket-app.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW, smUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no activity opens the download page either, the error is only logged and run
			// returns normally.
			try {
				ctx.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e2) {
				logger.error(e);
			}
		}
	}
}
