/*
 * Sends the user to the home screen by starting the CATEGORY_HOME main activity from the action's
 * context.
 */
package com.belmelia.plugin.home;

import android.content.Intent;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.AbstractActionDescriptor;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.session.Session;

public class HomeAction extends Action<HomeSetting>
{

	public static final ActionDescriptor<HomeAction, HomeSetting> DESCRIPTOR = new AbstractActionDescriptor<HomeAction, HomeSetting>()
	{

		@Override
		public int getIcon()
		{
			return R.drawable.action_home_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_home_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_home_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_home_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return HomeActionRunner.class;
		}
	};

	public HomeAction(Session session, HomeSetting setting)
	{
		// Flags 2 and 4 are added to the session when the action is built, before run is ever
		// called.
		super(session, setting);
		session.addFlags(2);
		session.addFlags(4);
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		getContext().startActivity(intent);
	}
}
