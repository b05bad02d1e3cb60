/*
 * Acts as a launcher that can appear over the lock screen and finishes as soon as it resumes.
 * EXTRA_TYPE 1 opens QuickSelectFunctionActivity in a new task kept out of recents. EXTRA_TYPE 2
 * launches the package named in EXTRA_OTHER_APP_PACK_NAME and ignores any exception. Any other
 * value, including the default 0, only finishes.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import unnamed.AppUtils;

public class JumpActivity extends Activity {

	@Override
	public void onAttachedToWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump);
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
		Intent intent;
		int jumpType = getIntent().getIntExtra("EXTRA_TYPE", 0);
		switch (jumpType) {
		case 1:
			intent = new Intent(App.getInstance(),
					QuickSelectFunctionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			App.getInstance().startActivity(intent);
			break;
		case 2:
			try {
				AppUtils.launchApp(App.getInstance(), getIntent().getStringExtra("EXTRA_OTHER_APP_PACK_NAME"));
			} catch (Exception exception) {
			}
			break;
		}
	}
}
