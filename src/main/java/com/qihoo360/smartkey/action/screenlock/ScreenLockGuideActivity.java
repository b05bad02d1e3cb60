/*
 * Guide screen with one button and a skip checkbox. The button only closes the screen. Any change
 * of the checkbox writes the guide-shown flag in the shared config.
 */
package com.qihoo360.smartkey.action.screenlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;

public class ScreenLockGuideActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isChecked is not read, so every toggle of the checkbox stores false.
		SmartKeyConfig.setGuideShown(false);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.guide_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903112);
		Button openScreenLock = (Button)findViewById(R.id.guide_btn);
		openScreenLock.setOnClickListener(this);
		
		CheckBox checkboxSkip = (CheckBox)findViewById(R.id.guide_skip_checkbox);
		checkboxSkip.setOnCheckedChangeListener(this);
	}

}
