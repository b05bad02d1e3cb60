/*
 * Launches the file explorer screen: a descriptor gives the framework the icon, label and
 * description resources and names MyFileExplorerConfigurator as the runner, and run opens
 * MyFileExplorerActivity.
 */
package com.belmelia.plugin.myfileexplorer;

import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

/**
 * MyFileExplorer Action.
 */
public class MyFileExplorerAction extends
		Action<MyFileExplorerSetting> {
	public static final Action.ActionDescriptor<MyFileExplorerAction, MyFileExplorerSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<MyFileExplorerAction, MyFileExplorerSetting>() {
		@Override
		public int getIcon() {
			return R.drawable.action_myfileexplorer_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_myfileexplorer_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_myfileexplorer_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_myfileexplorer_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return MyFileExplorerConfigurator.class;
		}

	};

	public MyFileExplorerAction(final Session session,
			final MyFileExplorerSetting config) {
		super(session, config);
	}

	/**
	 * The intent carries no extras, so the activity's media-type check matches no case and the
	 * pager stays on its default first page.
	 */
	@Override
	public void run() {
		final Context ctx = getContext();
		Intent intent = new Intent(ctx, MyFileExplorerActivity.class);
		// Starting an activity from a context that is not an Activity throws unless
		// FLAG_ACTIVITY_NEW_TASK is set, and this flag covers that case for whatever getContext
		// returns.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

}
