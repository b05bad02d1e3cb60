/*
 * Shows the in-call screen after an answer: contact name and number from the setting extra, a
 * running call timer and a hang-up button. Hang-up broadcasts call.off and closes the screen; back
 * or the home key broadcasts show.notification so the service re-posts its notification. A
 * receiver registered in onCreateView and removed in onDestroy closes the screen when the service
 * sends the finish-answer broadcast.
 */
package com.belmelia.plugin.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.plugin.BaseDialog;

public class FakeCallAnswerFragment extends BaseDialog 
	implements KeyEvent.Callback, View.OnClickListener {
	
	/**
	 * The service sends this action on call-off, on a phone state change and on restart, to close
	 * this screen.
	 */
	public static final String FACKCALL_ANSWER_FINISH_ACTIVITY = "com.belmelia.plugin.fackcall.finish.answer.activity";
	
	private Context context;
	
	private FakeCallSetting setting = null;
	
	private Chronometer timer = null;
	
	private CallAnswerReceiver receiver = null;
	
	@Override
	public void onClick(View v) {
		// The service ends the call on call-off; the screen finishes on its own right away.
		if (R.id.fakecall_as_call_off == v.getId()) {
			FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.call.off", context);
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Lets the screen show over the lock screen and turn the display on, matching the answer
		// intent's window flags.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		View view  = inflater.inflate(R.layout.action_fakecall_answering, null);
		
		ImageView callOff = (ImageView) view.findViewById(R.id.fakecall_as_call_off);
		callOff.setOnClickListener(this);
		
		setting = (FakeCallSetting) getActivity().getIntent().getSerializableExtra("setting");
		
		TextView name = (TextView) view.findViewById(R.id.fakecall_as_name);
		// A missing setting shows empty text instead of failing.
		name.setText(setting == null ? "" : setting.getContactName());
		
		TextView number = (TextView) view.findViewById(R.id.fakecall_as_number);
		number.setText(setting == null ? "" : setting.getPhoneNumber());
		
		timer = (Chronometer) view.findViewById(R.id.fakecall_as_timer);
		// The timer counts from the moment the view is created, so it measures time since this
		// screen opened.
		timer.start();
		
		registerCallReceiver();
		
		return view;
	}
	
	private void registerCallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FACKCALL_ANSWER_FINISH_ACTIVITY);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The highest priority makes this receiver one of the first to get the broadcasts it
		// listens to.
		intentFilter.setPriority(Integer.MAX_VALUE);

		receiver = new CallAnswerReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}
	
	private void unregisterCallReceiver() {
		if (null != receiver) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// The receiver is removed before the base class is destroyed, so it never calls
		// getActivity() on a torn-down screen.
		unregisterCallReceiver();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is consumed without action. Back hides the screen but keeps the call, asking the
		// service to re-post the notification the user can tap to return.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_BACK:
			FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.show.notification", context);
			
			getActivity().finish();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up for home and back is consumed so it has no further effect after the key-down
		// handling.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
	
	private class CallAnswerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(FACKCALL_ANSWER_FINISH_ACTIVITY)) {
				getActivity().finish();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra("reason");
				// The system sends the reason "homekey" when home is pressed; only that reason
				// re-posts the notification, and other reasons are ignored.
				if ("homekey".equals(reason)) {
					FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.show.notification", context);
				}
			}
		}
	};
}
