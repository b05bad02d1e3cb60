/*
 * Action type marked with HiddenAction that carries a NotificationSetting. Its descriptor
 * registers the icon, label, description and NotificationActionRunner, while run() itself does no
 * work. Gesture updates for notification actions arrive through NotificationReceiver, not through
 * this class.
 */
package com.belmelia.plugin.notification;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.session.Session;

@HiddenAction
public class NotificationAction extends Action<NotificationSetting>
{
	public static final Action.ActionDescriptor<NotificationAction, NotificationSetting> DESCRIPTOR = new AbstractActionDescriptor<NotificationAction, NotificationSetting>()
	{
		@Override
		public int getIcon()
		{
			return R.drawable.action_notification_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_notification_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_notification_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_notification_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return NotificationActionRunner.class;
		}

	};

	/**
	 * Unlike the phone and money actions, this constructor adds no allowed packages or session
	 * flags.
	 */
	public NotificationAction(Session session, NotificationSetting setting)
	{
		super(session, setting);
	}

	@Override
	public void run()
	{
		return;
	}
}
