/*
 * Defines the fake-call action: its descriptor supplies the label, description, icon and runner
 * class, and its constructor sets session flags. run binds to PluginServiceManager and asks it for
 * a registered FackCallService instance. If one exists, the stop.service.key broadcast carries the
 * new setting so that instance tears down and restarts with it. Otherwise the action requests
 * ring-stream audio focus and starts the service directly with the setting. Focus changes are only
 * logged.
 */
package com.belmelia.plugin.fakecall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.plugin.ServiceHolder;
import com.dalrivo.framework.session.Session;

/**
 * 模拟来电Action<BR>
 * 动作执行后将在系统开启一个通知，在一定条件下将模拟来电
 * 
 */
public class FakeCallAction 
	extends Action<FakeCallSetting> implements
		AudioManager.OnAudioFocusChangeListener {
	
	private static final Logger log = LoggerFactory
			.getLogger(FakeCallAction.class);
	
	/**
	 * The normal and selected states use the same drawable, so the action's icon does not change
	 * when chosen.
	 */
	public static final Action.ActionDescriptor<FakeCallAction, FakeCallSetting> DESCRIPTOR = 
			new Action.AbstractActionDescriptor<FakeCallAction, FakeCallSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_fakecall_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_fakecall_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_fakecall_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_fakecall_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return FakeCallActionRunner.class;
		}
		
	};

	public FakeCallAction(Session session, FakeCallSetting setting) {
		super(session, setting);
		
		// Flag 4 is always added. Flag 1 is added only while the hint is enabled and not yet
		// shown.
		session.addFlags(4);
		
		Context context = session.getContext();
		if (FakeCallController.isHintEnabled(context)
				&& !FakeCallController.isHintShown(context)) {
			session.addFlags(1);
		}
	}

	@Override
	public void run() {
		// Declared final so the anonymous ServiceConnection below can use it after run has
		// returned.
		final Context context = getContext();

		Intent original = new Intent(context, FackCallService.class);
		Intent managerIntent = new Intent(context, PluginServiceManager.class);
		managerIntent.putExtra("original", original);

		// Binds to the plugin manager to learn whether the call service already runs. A running
		// one is restarted by broadcast with the new setting; otherwise the service is started
		// directly.
		context.bindService(managerIntent, new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ComponentName cn = new ComponentName(context, FackCallService.class);
				// The manager's binder is cast to ServiceHolder to reach the manager itself. A
				// null result from getPluginService is what selects the direct-start branch.
				ServiceHolder<PluginServiceManager> binder = (ServiceHolder<PluginServiceManager>) service;
				PluginServiceManager psm= binder.getService();
				FackCallService ps = (FackCallService) psm.getPluginService(cn);
				
				if (null != ps) {
					Intent it = new Intent();
					it.setAction("com.belmelia.plugin.fackcall.stop.service.key");
					// Limits delivery to this app, which is all the service's receiver accepts
					// from API 33.
					it.setPackage(context.getPackageName());
					// The running service stores this setting in its receiver before it stops, and
					// its onDestroy passes it to the new instance. A second run while a call rings
					// therefore replaces the call instead of being ignored.
					it.putExtra("setting", getSetting());
					context.sendBroadcast(it);
				} else {
					final AudioManager am = SystemServices.getAudioManager(context);
					
					// The focus result is only logged. The service is started whether or not focus
					// was granted.
					int focus = am.requestAudioFocus(FakeCallAction.this, AudioManager.STREAM_RING, 
	    			   		AudioManager.AUDIOFOCUS_GAIN);
					
					
					switch (focus) {
					case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
						log.debug("Request audio focus failed");
						break;
					case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
						
						log.debug("Request audio focus success");
						break;
					default:
						break;
					}
					
					// A start command to an instance that is already running would change nothing,
					// which is why the running case goes through the broadcast instead.
					context.startService(new Intent(context, FackCallService.class)
					.putExtra("setting", getSetting()));
				}
				// Unbinding at the end of the callback keeps each run to one lookup. A later run
				// binds again, and BIND_AUTO_CREATE creates the manager if needed.
				context.unbindService(this);
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called because this action was passed to requestAudioFocus. It only logs and never changes
	 * ringtone playback.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			log.debug("Audio focus changed: AUDIOFOCUS_GAIN");
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			log.debug("Audio focus changed: AUDIOFOCUS_LOSS");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			log.debug("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			log.debug("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			break;
		default:
			break;
		}
	}
	
}
