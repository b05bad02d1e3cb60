/*
 * Starts the com.iflytek.cmcc speech recognizer when that package is installed. Otherwise it opens
 * AudioNoInstallDialog, which offers a download link. The descriptor declares the same package as
 * a dependency, and the constructor lets the session accept that package. The dialog's static
 * isShown flag also sends run down the recognizer branch while the dialog is in the foreground.
 */
package com.belmelia.plugin.ifly.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.AbstractActionDescriptor;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.LauncherUtils;

public class AudioAction extends Action<AudioSetting>
{

	private final static Logger logger = LoggerFactory.getLogger(AudioAction.class);

	public static final ActionDescriptor<AudioAction, AudioSetting> DESCRIPTOR = new AbstractActionDescriptor<AudioAction, AudioSetting>()
	{

		// The URL argument is read from resources through SmartKey.getInstance() when the
		// descriptor is first created, so the application instance must exist by then.
		private final ActionDependency dependency = new ActionDependency(
			R.drawable.action_ifly_audio_icon_active,
			R.string.action_ifly_audio_description,
			R.string.action_ifly_audio_dependency_label,
			SmartKey.getInstance().getString(R.string.action_ifly_audio_dialog_url),
			"com.iflytek.cmcc");

		// The same array instance is returned on every call, so callers share it.
		private final ActionDependency[] dependencies = { dependency };

		@Override
		public int getIcon()
		{
			return R.drawable.action_ifly_audio_icon_active;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_ifly_audio_icon_inactive;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_ifly_audio_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_ifly_audio_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return AudioActionRunner.class;
		}

		@Override
		public ActionDependency[] getDependencies()
		{
			return dependencies;
		}
	};

	public AudioAction(Session session, AudioSetting setting)
	{
		super(session, setting);
		// Flags 7 are added, and com.iflytek.cmcc is allowed, before run is ever called.
		session.addFlags(7);
		session.addAllowedPackages(new String[] { "com.iflytek.cmcc" });
	}

	@Override
	public void run()
	{
		final Context context = getContext();
		// While the no-install dialog is resumed, run tries the recognizer even when the package
		// is missing; if no activity answers, the exception is caught below.
		if(LauncherUtils.isInstalled("com.iflytek.cmcc") || AudioNoInstallDialog.isShown)
		{
			try
			{
				Intent intent = new Intent("com.iflytek.cmcc.ACTION_START_RECOGNIZE");
				// START_FROM carries this app's package name to the recognizer.
				intent.putExtra("START_FROM", context.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				// A missing recognizer is only logged; the user gets no message.
				logger.error(e);
			}
		}
		else
		{
			// 显示讯飞说明界面
			Intent intent = new Intent(context, AudioNoInstallDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Together with NEW_TASK, CLEAR_TASK starts the dialog in a fresh task, and the dialog
			// is kept out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			context.startActivity(intent);
		}
	}
}
