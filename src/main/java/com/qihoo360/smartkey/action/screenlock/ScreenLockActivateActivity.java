/*
 * Screen shown when locking needs device-admin rights that are not yet active. Both buttons share
 * one click handler: the open button starts the system request to activate this app's admin
 * receiver and then closes this screen, while the cancel button only closes it.
 */
package com.qihoo360.smartkey.action.screenlock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;

public class ScreenLockActivateActivity extends Activity implements View.OnClickListener {

	/**
	 * Builds the add-admin request for the receiver component with an explanation text. No
	 * new-task flag is added, so the context passed in has to be an activity.
	 */
	private void requestAdmin(Context context) {
		ComponentName component = new ComponentName(context,ScreenLockDeviceAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Acme智健锁屏");
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.lock_screen_guide_open:
			requestAdmin(ScreenLockActivateActivity.this);
			// This screen closes right after the request is started, so the system activation
			// screen is left on top by itself.
			finish();
			break;
		case R.id.lock_screen_guide_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_lock_activate);
		Button openButton = (Button)findViewById(R.id.lock_screen_guide_open);
		openButton.setOnClickListener(this);
		Button cancelButton = (Button)findViewById(R.id.lock_screen_guide_cancel);
		cancelButton.setOnClickListener(this);
	}

}
