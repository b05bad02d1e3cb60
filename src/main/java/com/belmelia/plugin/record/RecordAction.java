/*
 * Gesture action that toggles recording through RecordingService, which PluginServiceManager holds
 * instead of it being bound directly. run() binds the manager, passing the real service intent as
 * an extra, and on connection asks whether a RecordingService instance exists. If one exists, it
 * sends a stop action. Otherwise it checks the SD card, free storage and microphone in that order,
 * and starts the service only when all three pass. The binding is released right after that single
 * decision.
 */
package com.belmelia.plugin.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.plugin.ServiceHolder;
import com.dalrivo.framework.session.Session;

public class RecordAction extends Action<RecordSetting>
{
	public static final Action.ActionDescriptor<RecordAction, RecordSetting> DESCRIPTOR = new AbstractActionDescriptor<RecordAction, RecordSetting>()
	{
		@Override
		public int getIcon()
		{
			return R.drawable.action_record_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_record_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_record_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_record_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return RecordActionRunner.class;
		}

	};

	public RecordAction(Session session, RecordSetting setting)
	{
		super(session, setting);
	}

	@Override
	public void run()
	{
		final Context context = this.getContext();

		Intent origin = new Intent(context, RecordingService.class);
		Intent service = new Intent(context, PluginServiceManager.class);
		// The manager receives the RecordingService intent under the "original" extra. bindService
		// itself targets the manager, and BIND_AUTO_CREATE creates the manager if it is not
		// running.
		service.putExtra("original", origin);
		context.bindService(service, new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				ComponentName cn = new ComponentName(context, RecordingService.class);
				@SuppressWarnings("unchecked")
				ServiceHolder<PluginServiceManager> binder = (ServiceHolder<PluginServiceManager>) service;
				PluginServiceManager psm = binder.getService();
				// A non-null instance from the manager is treated as a recording in progress; null
				// means none is running.
				RecordingService ps = (RecordingService) psm.getPluginService(cn);
				if (ps != null)
				{
					// recording is running: ask the service to stop
					Navigator.sendAction("com.belmelia.plugin.record.stop.key.service", context);
				}
				else
				{
					if (!Navigator.isSdCardAvailable())
					{
						Toast.makeText(context, R.string.action_record_no_sdcard, Toast.LENGTH_SHORT).show();
					}
					else
					{
						long remained = Navigator.getAvailableStorage();
						// Any value below 3 from getAvailableStorage stops the start with a toast.
						// For example, 2 is rejected and 3 passes.
						if (remained < 3L)
						{
							Toast.makeText(context, R.string.action_record_sdcard_no_memory, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// check mic
							if (!Navigator.isMicrophoneAvailable(getContext()))
							{
								Toast.makeText(context, R.string.action_record_mic_not_available, Toast.LENGTH_LONG).show();
							}
							else
							{
								Navigator.prepareRecording(context);
								// start recording service
								context.startService(new Intent(context, RecordingService.class));
							}
						}
					}
				}
				// Unbinding inside the callback makes each run() a one-time query. Every branch
				// reaches this line, including the ones that end in a toast.
				context.unbindService(this);
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
