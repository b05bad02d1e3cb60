/*
 * Shows the recording screen as a dialog-style plugin, either live (rotating image, three
 * staggered voice rings, time updated by broadcasts) or finished (share button instead of OK). The
 * launch bundle chooses the mode in onCreateView. While live, a receiver registered on the
 * application context drives time updates, finishing, the switch to the finished state, and
 * animation restarts. The handler starts the animations, and stopAnimations cancels them and
 * removes pending handler messages. The top icon binds to the plugin service manager to check
 * whether a recording service instance exists, then opens the record list with the current file
 * name and time.
 */
package com.belmelia.plugin.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.plugin.BaseDialog;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.plugin.ServiceHolder;

import java.lang.ref.WeakReference;

public class RecordContentActivity extends BaseDialog implements View.OnClickListener, KeyEvent.Callback
{
	/**
	 * Set in onCreateView; the receiver is registered and unregistered through this same context,
	 * so both calls must use it.
	 */
	private Context appContext = null;
	private ImageView roundLine1;
	private ImageView roundLine2;
	private ImageView roundLine3;
	private ImageView topOtherIcon;
	private ImageView roundImage;
	private ImageView topRoundIcon;
	private Animation rotateAnimation;
	private Animation voiceAnimation1;
	private Animation voiceAnimation2;
	private Animation voiceAnimation3;
	private TextView timeView;
	private Button okButton;
	private Button shareButton;
	private TextView fileNameView;
	private LinearLayout layout5;
	/**
	 * Static and reassigned on every broadcast the receiver gets; vibrateKey is only called from
	 * the receiver after that assignment.
	 */
	private static Vibrator vibrator = null;
	private String fileName;

	public static final String SET_TIME = "com.belmelia.plugin.record.setTime";
	public static final String FINISH_ACTIVITY = "com.belmelia.plugin.record.finish";
	public static final String STOP_KEY_ACTIVITY = "com.belmelia.plugin.record.stop.key.activity";

	private StateReceiver stateReceiver = null;
	/**
	 * Comes from the launch bundle and then from SET_TIME broadcasts; it is also passed on to
	 * RecordListActivity.
	 */
	private int recordTime = 0;
	private boolean isRunning = true;

	/**
	 * Weak, so a finished host activity can still be collected; it lets a new attach find the
	 * previous host.
	 */
	private static WeakReference<Activity> lastActivity;

	@Override
	public void onAttach(Activity activity)
	{
		// Close an older host activity that still shows this plugin
		if (lastActivity != null)
		{
			Activity last = lastActivity.get();
			if (last != null)
			{
				PoolableActivity pl = (PoolableActivity) last;
				BaseDialog plugin = pl.getPlugin();
				// Only a host still showing this plugin type is finished, so a pooled host reused
				// for another plugin stays open.
				if (plugin instanceof RecordContentActivity)
				{
					last.finish();
				}
			}

		}

		lastActivity = new WeakReference<Activity>(activity);

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.action_record_content_activity, null);
		topOtherIcon = (ImageView) view.findViewById(R.id.action_record_top_other);
		topOtherIcon.setOnClickListener(this);

		topRoundIcon = (ImageView) view.findViewById(R.id.action_record_top_round);

		roundImage = (ImageView) view.findViewById(R.id.action_record_img_round);
		roundLine1 = (ImageView) view.findViewById(R.id.action_record_img_round_line1);
		roundLine2 = (ImageView) view.findViewById(R.id.action_record_img_round_line2);
		roundLine3 = (ImageView) view.findViewById(R.id.action_record_img_round_line3);
		timeView = (TextView) view.findViewById(R.id.action_record_tv_time);
		shareButton = (Button) view.findViewById(R.id.action_record_btn_share);
		shareButton.setOnClickListener(this);
		okButton = (Button) view.findViewById(R.id.action_record_btn_ok);
		okButton.setOnClickListener(this);
		fileNameView = (TextView) view.findViewById(R.id.action_record_filename);

		layout5 = (LinearLayout) view.findViewById(R.id.action_record_layout5);
		layout5.setOnClickListener(this);

		// The launching intent must carry a "bundle" extra; a missing "isRunning" key reads as
		// false, which selects the finished layout.
		Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");

		isRunning = bundle.getBoolean("isRunning");

		if (isRunning)
		{
			// The receiver exists only in live mode, so a finished screen ignores time and stop
			// broadcasts.
			registerStateReceiver();
			// Rotation starts at once; rings 1, 2 and 3 start at 0, 1000 and 2000 ms, so their
			// pulses are offset by one second.
			messageHandler.sendEmptyMessage(3);
			messageHandler.sendEmptyMessageDelayed(0, 0);
			messageHandler.sendEmptyMessageDelayed(1, 1000);
			messageHandler.sendEmptyMessageDelayed(2, 2000);
			fileName = bundle.getString("fileName");

			if (fileName != null) fileNameView.setText(fileName);

			recordTime = bundle.getInt("recordTime", 0);

			timeView.setText(Navigator.formatTime(recordTime));
		}
		else
		{
			recordTime = bundle.getInt("recordTime");
			fileName = bundle.getString("fileName");
			fileNameView.setText(fileName);
			timeView.setText(Navigator.formatTime(recordTime));
			// In finished mode the OK button is hidden and sharing is offered, which matches the
			// state STOP_KEY_ACTIVITY switches to.
			okButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
		}

		return view;
	}


	@Override
	public void onDestroy()
	{
		stopAnimations();
		// Null-guarded: the receiver was never registered in finished mode, or is already gone
		// after STOP_KEY_ACTIVITY.
		unregisterStateReceiver();
		super.onDestroy();
	}

	// 0-2 start the three voice rings, 3 starts the rotating image
	Handler messageHandler = new Handler(Looper.getMainLooper())
	{

		// Bound to the main looper, so the view changes below run on the UI thread even when
		// posted from elsewhere.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					roundLine1.setVisibility(View.VISIBLE);
					// A new animation is loaded for each ring and kept in a field so
					// stopAnimations can cancel that exact instance.
					voiceAnimation1 = AnimationUtils.loadAnimation(appContext, R.anim.action_record_voice_anim);
					roundLine1.setAnimation(voiceAnimation1);
					voiceAnimation1.startNow();
					break;
				case 1:
					roundLine2.setVisibility(View.VISIBLE);
					voiceAnimation2 = AnimationUtils.loadAnimation(appContext, R.anim.action_record_voice_anim);
					roundLine2.setAnimation(voiceAnimation2);
					voiceAnimation2.startNow();
					break;
				case 2:
					roundLine3.setVisibility(View.VISIBLE);
					voiceAnimation3 = AnimationUtils.loadAnimation(appContext, R.anim.action_record_voice_anim);
					roundLine3.setAnimation(voiceAnimation3);
					voiceAnimation3.startNow();
					break;
				case 3:
					rotateAnimation = AnimationUtils.loadAnimation(appContext, R.anim.action_record_rotate);
					// A linear interpolator keeps the rotation speed constant, with no easing at
					// the start or end of each turn.
					LinearInterpolator lin = new LinearInterpolator();
					rotateAnimation.setInterpolator(lin);
					roundImage.startAnimation(rotateAnimation);
					break;
			}
		}
	};

	private void vibrateKey()
	{

		if (SmartKey.isVibratorSwitchOn())
		{
			// Per the Vibrator pattern format: wait 0 ms, buzz 50, pause 200, buzz 50, pause 200;
			// a repeat index of -1 plays it once.
			long[] pattern = { 0, 50, 200, 50, 200 };
			vibrator.vibrate(pattern, -1);
		}
	}

	private void registerStateReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SET_TIME);
		intentFilter.addAction(FINISH_ACTIVITY);
		intentFilter.addAction(STOP_KEY_ACTIVITY);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Priority matters only for ordered broadcasts, where this receiver is placed first.
		intentFilter.setPriority(Integer.MAX_VALUE);
		stateReceiver = new StateReceiver();
		// From Android 13 an export flag can be passed; NOT_EXPORTED still lets protected system
		// broadcasts such as USER_PRESENT through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			appContext.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			appContext.registerReceiver(stateReceiver, intentFilter);
		}
	}

	private void unregisterStateReceiver()
	{
		if (stateReceiver != null)
		{
			appContext.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	private class StateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Refreshes the shared static vibrator before any branch that may call vibrateKey.
			vibrator = SystemServices.getVibrator(context);
			if (action.equals(SET_TIME))
			{
				Bundle bundle = intent.getBundleExtra("bundle");
				recordTime = bundle.getInt("recordTime");
				timeView.setText(Navigator.formatTime(recordTime));
			}
			else if (action.equals(FINISH_ACTIVITY))
			{
				getActivity().finish();
			}
			else if (action.equals(STOP_KEY_ACTIVITY))
			{
				vibrateKey();
				// Defaults to showing the top icon when the bundle or its "isShow" key is absent.
				boolean ishow = true;
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null && bundle.containsKey("isShow"))
				{
					ishow = bundle.getBoolean("isShow");
				}

				if (ishow)
				{
					topRoundIcon.setVisibility(View.VISIBLE);
				}
				okButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);
				stopAnimations();
				// Unregistering here ends time updates after the stop, and it leaves stateReceiver
				// null so onDestroy does nothing more.
				unregisterStateReceiver();
			}
			else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
			{
				String reason = intent.getStringExtra("reason");
				// Only the "homekey" reason of a close-system-dialogs broadcast triggers the
				// notification request; other reasons are ignored.
				if ("homekey".equals(reason))
				{
					Navigator.sendAction("com.belmelia.plugin.record.show.notification", context);
				}
			}
			else if (Intent.ACTION_USER_PRESENT.equals(action))
			{
				// Stopping first removes queued ring messages, so a repeated unlock does not stack
				// duplicate ring starts.
				stopAnimations();
				messageHandler.sendEmptyMessage(3);
				messageHandler.sendEmptyMessageDelayed(0, 0);
				messageHandler.sendEmptyMessageDelayed(1, 1000);
				messageHandler.sendEmptyMessageDelayed(2, 2000);
			}
		}
	}

	private void stopAnimations()
	{
		// The rotation is cleared only if it was started, which happens only in live mode.
		if (roundImage != null && rotateAnimation != null && rotateAnimation.hasStarted())
		{
			roundImage.clearAnimation();
		}

		if (voiceAnimation1 != null)
		{
			voiceAnimation1.cancel();
		}
		roundLine1.clearAnimation();
		roundLine1.setVisibility(View.GONE);
		if (voiceAnimation2 != null)
		{
			voiceAnimation2.cancel();
		}
		roundLine2.clearAnimation();
		roundLine2.setVisibility(View.GONE);

		if (voiceAnimation3 != null)
		{
			voiceAnimation3.cancel();
		}
		roundLine3.clearAnimation();
		roundLine3.setVisibility(View.GONE);
		// Delayed ring messages can still be queued here, for example when stopping within two
		// seconds of a start.
		messageHandler.removeMessages(0);
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
		messageHandler.removeMessages(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDeal = false;
		switch (keyCode)
		{
			// Back asks for the notification, then closes with the slide-up exit animation;
			// returning true consumes the key.
			case KeyEvent.KEYCODE_BACK:
				Navigator.sendAction("com.belmelia.plugin.record.show.notification", appContext);
				getActivity().finish();
				getActivity().overridePendingTransition(0, ResourceUtils.getAnimId("activity_out_to_top"));

				isDeal = true;
				break;

			default:
				isDeal = false;
				break;
		}
		return isDeal;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// These callbacks return false, so those key events are left to the default handling.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.action_record_top_other)
		{
			// The service manager is given the wrapped RecordingService intent; whether it returns
			// an instance decides the isRunning flag passed on.
			Intent origin = new Intent(appContext, RecordingService.class);
			Intent service = new Intent(appContext, PluginServiceManager.class);
			service.putExtra("original", origin);
			appContext.bindService(service, new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					ComponentName cn = new ComponentName(appContext, RecordingService.class);

					ServiceHolder<PluginServiceManager> binder = (ServiceHolder<PluginServiceManager>) service;

					PluginServiceManager psm = binder.getService();

					RecordingService ps = (RecordingService) psm.getPluginService(cn);
					// The connection is only needed for this single lookup, so it is released
					// right away.
					appContext.unbindService(this);

					Intent intent = new Intent(appContext, RecordListActivity.class);
					// NEW_TASK is needed because the activity is started from the application
					// context; CLEAR_TASK starts the list as the only activity in that task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
					intent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

					// This bundle already holds the window extras set just above; the record
					// fields are added to it, and it is nested under "bundle".
					Bundle bundle = intent.getExtras();

					// The two branches differ only in isRunning, which is true when the manager
					// returned a RecordingService instance.
					if (ps != null)
					{
						bundle.putString("fileName", fileName);
						bundle.putInt("recordTime", recordTime);
						bundle.putBoolean("isRunning", true);
					}
					else
					{
						bundle.putString("fileName", fileName);
						bundle.putInt("recordTime", recordTime);
						bundle.putBoolean("isRunning", false);
					}

					intent.putExtra("bundle", bundle);
					appContext.startActivity(intent);
					getActivity().finish();
				}

			}, Context.BIND_AUTO_CREATE);
		}

		else if (v.getId() == R.id.action_record_btn_ok)
		{
			// Sends the stop request only; the view does not change here.
			Navigator.sendAction("com.belmelia.plugin.record.stop.done.service", appContext);
		}

		else if (v.getId() == R.id.action_record_btn_share)
		{
			Navigator.shareFile(fileName, getActivity());
		}

		else if (v.getId() == R.id.action_record_layout5)
		{
			getActivity().finish();
			getActivity().overridePendingTransition(0, ResourceUtils.getAnimId("activity_out_to_top"));
		}
	}
}
