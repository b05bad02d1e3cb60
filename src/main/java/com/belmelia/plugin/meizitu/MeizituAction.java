/*
 * Defines a plugin action that, when run, opens the gallery dialog activity if the network is
 * available and otherwise shows a toast asking the user to check it. The descriptor gives the
 * framework the icon, label, description and settings page class for the action. The constructor
 * registers the plugin package and flags with the session before run is ever called.
 */
package com.belmelia.plugin.meizitu;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.DeviceUtils;

public class MeizituAction extends Action<MeizituSetting> {

	public static final Action.ActionDescriptor<MeizituAction, MeizituSetting> DESCRIPTOR = new AbstractActionDescriptor<MeizituAction, MeizituSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.ic_action_kanmeizi_active;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.ic_action_kanmeizi_active;
		}

		@Override
		public int getLabel() {
			return R.string.action_meizitu_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_meizitu_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return MeizituSettingPage.class;
		}

	};

	public MeizituAction(final Session session, final MeizituSetting setting) {
		super(session, setting);
		session.addAllowedPackages(new String[]{"com.belmelia.plugin.meizitu"});
		session.addFlags(7);
	}

	@Override
	public void run() {		
		if (DeviceUtils.isNetworkAvailable()) {
			
			final Context ctx = this.getContext();
			// Sending the close broadcast first makes any gallery instance that is still
			// registered for it finish, so the new launch below does not stack on top of an old
			// one.
			ctx.sendBroadcast(new Intent().setAction(MeizituContentActivity.ACTION_CLOSE_ME));
			final Intent intent = new Intent(ctx, MeizituContentActivity.class);
			// CLEAR_TASK only takes effect together with NEW_TASK, so this pair makes the gallery
			// start in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ctx.startActivity(intent);

		} else {

			Toast.makeText(this.getContext(), R.string.action_meizitu_toast_check_network, Toast.LENGTH_LONG).show();

		}
	}

}
