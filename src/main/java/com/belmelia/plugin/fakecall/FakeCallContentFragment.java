/*
 * Shows the ringing screen for an incoming simulated call, with the contact name and number from
 * the setting extra and a sliding tab to answer or decline. The tab's triggers become left.handle
 * or right.handle broadcasts that the service acts on, and the tab's grab state sets a hint text.
 * A receiver registered in onCreateView and removed in onDestroy closes the screen on the finish
 * broadcast and asks for the notification to be re-posted when home is pressed. Back also re-posts
 * the notification and closes the screen while the call keeps ringing.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrivo.framework.plugin.BaseDialog;

public class FakeCallContentFragment extends BaseDialog
	implements KeyEvent.Callback, FakeCallSlidingTab.OnTriggerListener {
	
	/**
	 * The service sends this action on timeout, answer, decline, phone state change and restart,
	 * to close this screen.
	 */
	public static final String FACKCALL_FINISH_ACTIVITY = "com.belmelia.plugin.fackcall.finish.activity";
	
	private FakeCallSlidingTab slidingTab;
	
	private Context context;
	
	private FakeCallSetting setting = null;
	
	private TextView callingInfo;
	
	private CallContentReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		Window win = getActivity().getWindow();
		// Lets the screen show over the lock screen and turn the display on.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		View view = inflater.inflate(R.layout.action_fakecall_incoming_call, null);
		
		slidingTab = (FakeCallSlidingTab) view.findViewById(R.id.incomingSlidingTabCallWidget);
		// Each side gets four drawables: the tab, its target, its bar and its sliding handle; the
		// left side answers and the right side declines.
		slidingTab.setLeftTabResources(R.drawable.action_fakecall_dial_answer, 
				R.drawable.action_fakecall_tab_target_green, 
				R.drawable.action_fakecall_tab_bar_left_answer,
				R.drawable.action_fakecall_tab_left_answer);
		slidingTab.setRightTabResources(R.drawable.action_fakecall_dial_decline, 
				R.drawable.action_fakecall_tab_target_red, 
				R.drawable.action_fakecall_tab_bar_right_decline,
				R.drawable.action_fakecall_tab_right_decline);
		
		slidingTab.setOnTriggerListener(this);
		
		TextView name = (TextView) view.findViewById(R.id.fakecall_name);
		// A missing setting shows empty name and number text instead of failing.
		setting = (FakeCallSetting) getActivity().getIntent().getSerializableExtra("setting");
		name.setText(setting == null ? "" : setting.getContactName());
		
		TextView number = (TextView) view.findViewById(R.id.fakecall_number);
		number.setText(setting == null ? "" : setting.getPhoneNumber());
		
		callingInfo = (TextView) view.findViewById(R.id.fakecall_calling_info);
		// The same window flags are added again once the views are set up.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		registerCallReceiver();
		
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// The receiver is removed before the base class is destroyed, so no broadcast reaches a
		// destroyed screen.
		unregisterCallReceiver();
		
		super.onDestroy();
	}
	
	private void registerCallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FACKCALL_FINISH_ACTIVITY);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		receiver = new CallContentReceiver();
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
	public void onTrigger(View v, int whichHandle) {
		// Handle 1 is the left (answer) tab and 2 the right (decline) tab; any other value sends
		// nothing.
		switch (whichHandle) {
		case 1:
			FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.left.handle", context);
			break;
		case 2:
			FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.right.handle", context);
			break;
		}
	}

	@Override
	public void onGrabbedStateChange(View v, int grabbedState) {
		// State 0 clears the hint, 1 shows the answer hint and 2 the decline hint; other states
		// leave the text unchanged.
		switch (grabbedState) {
		case 0:
			callingInfo.setText("");
			break;
		case 1:
			callingInfo.setText(R.string.action_fakecall_slide_to_answer);
			break;
		case 2:
			callingInfo.setText(R.string.action_fakecall_slide_to_decline);
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is consumed without action. Back closes this screen but keeps the call ringing, and
		// asks the service to re-post the notification the user can tap to return.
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
		// Key-up for both home and back is consumed; other keys are passed on.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			handled = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			handled = true;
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
	
	private class CallContentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The finish broadcast closes only this ringing screen; the service's state is
			// unchanged by it.
			if (action.equals(FACKCALL_FINISH_ACTIVITY)) {
				getActivity().finish();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra("reason");
				// Only the "homekey" reason re-posts the notification; other reasons for closing
				// system dialogs are ignored.
				if ("homekey".equals(reason)) {
					FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.show.notification", context);
				}
			}
		}
	};

}
