/*
 * Defines the gesture action that opens the toolbox screen. run first broadcasts the triggering
 * gesture signature under the toolbox_receiver action, then starts ToolboxShowFragment in a new
 * task without animation or a recents entry. It passes the signature, this setting's id, and
 * window flags that turn the screen on and show it over the lock screen. The descriptor gives
 * icon, label and description resources and names ToolboxPlugin as the runner.
 */
package com.belmelia.plugin.toolbox;

import android.content.Intent;
import android.view.WindowManager;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

/**
 * Toolbox action
 */
public class ToolboxAction extends Action<ToolboxSetting> {

	public static final Action.ActionDescriptor<ToolboxAction, ToolboxSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<ToolboxAction, ToolboxSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_toolbox_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_toolbox_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_toolbox_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_toolbox_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return ToolboxPlugin.class;
		}

	};

	public ToolboxAction(Session session, ToolboxSetting setting) {
		super(session, setting);

		session.addFlags(1);
	}

	@Override
	public void run() {
		Intent intent = new Intent("toolbox_receiver");
		intent.putExtra("gesture_signature", getSession()
				.getGesture().getSignature());
		getContext().sendBroadcast(intent);

		Intent toolboxIntent = new Intent(getContext(), ToolboxShowFragment.class);
		// CLEAR_TASK together with NEW_TASK discards any earlier task for this screen, so each run
		// starts fresh.
		toolboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		toolboxIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		toolboxIntent.putExtra("gesture_signature",
				getSession().getGesture().getSignature());
		toolboxIntent.putExtra("action_setting_id",getSetting().getId());
		toolboxIntent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getContext().startActivity(toolboxIntent);

	}
}
