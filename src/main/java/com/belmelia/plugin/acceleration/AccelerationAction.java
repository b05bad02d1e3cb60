/*
 * Runs a memory-freeing action that asks the system to close the background processes of every
 * other running package, then reports how many distinct packages it asked to close. DESCRIPTOR
 * gives the toolbox its icon, label and description, and names AccelerationActionRunner as the
 * settings page. run needs the action's context to reach the activity manager and to show the
 * result.
 */
package com.belmelia.plugin.acceleration;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

import java.util.HashSet;
import java.util.Set;

/**
 * Frees memory: closes the background processes of the other running apps and tells how many apps
 * it closed. The toolbox offers it as one of its first tools.
 */
public class AccelerationAction extends Action<AccelerationSetting> {

	/**
	 * The same drawable serves as both the normal and the selected icon, so the tool looks the
	 * same whether or not it is chosen.
	 */
	public static final ActionDescriptor<AccelerationAction, AccelerationSetting> DESCRIPTOR = new AbstractActionDescriptor<AccelerationAction, AccelerationSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_acceleration_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_acceleration_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_acceleration_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_acceleration_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return AccelerationActionRunner.class;
		}
	};

	public AccelerationAction(Session session, AccelerationSetting setting) {
		super(session, setting);
	}

	@Override
	public void run() {
		Context context = getContext();
		ActivityManager am = SystemServices.getActivityManager(context);
		Set<String> closed = new HashSet<String>();
		// One process can host several packages through pkgList, so the loop walks packages rather
		// than processes.
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			for (String packageName : process.pkgList) {
				// The app's own package is skipped so it never closes itself, and the set's add
				// returns false for a package already seen. Each package is therefore asked once;
				// with three processes sharing one package, it counts once.
				if (!packageName.equals(context.getPackageName()) && closed.add(packageName))
					am.killBackgroundProcesses(packageName);
			}
		}
		// The count is the number of distinct packages asked to close, not the number of
		// processes.
		Toast.makeText(context, context.getString(R.string.action_acceleration_done, closed.size()), Toast.LENGTH_SHORT).show();
	}
}
