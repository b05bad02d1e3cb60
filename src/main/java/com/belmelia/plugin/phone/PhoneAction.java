/*
 * Gesture action that dials or calls the number held in PhoneSetting. Its descriptor shows the
 * stored number as the summary. The constructor allows the phone package and adds a session flag
 * before run() starts the call activity.
 */
package com.belmelia.plugin.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

public class PhoneAction extends Action<PhoneSetting>
{
	public static final Action.ActionDescriptor<PhoneAction, PhoneSetting> DESCRIPTOR = new AbstractActionDescriptor<PhoneAction, PhoneSetting>()
	{
		@Override
		public int getIcon()
		{
			return R.drawable.action_phone_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_phone_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_phone_label;
		}

		@Override
		public String getSummary(PhoneSetting setting)
		{
			// A null setting falls back to the base summary. A setting whose number is null still
			// returns that null.
			if (setting != null)
			{
				return setting.getPhoneNumber();
			}
			return super.getSummary(setting);
		}

		@Override
		public int getDescription()
		{
			return R.string.action_phone_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return PhoneActionRunner.class;
		}

	};

	public PhoneAction(Session session, PhoneSetting setting)
	{
		super(session, setting);

		session.addAllowedPackages(new String[] { "com.android.phone" });
		session.addFlags(2);
	}

	@Override
	public void run()
	{
		Context ctx = this.getContext();
		PhoneSetting setting = this.getSetting();
		String tel = setting.getPhoneNumber();
		Intent intent = new Intent();
		// An empty or null number opens the dialer with no data. For example, "" gives
		// ACTION_DIAL, while "123" gives ACTION_CALL with the URI tel:123.
		if (TextUtils.isEmpty(tel))
		{
			intent.setAction(Intent.ACTION_DIAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else
		{
			Uri uri = Uri.parse("tel:" + tel);
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Both branches set NEW_TASK because the activity is started from this context rather than
		// from inside an activity stack.
		ctx.startActivity(intent);

	}
}
