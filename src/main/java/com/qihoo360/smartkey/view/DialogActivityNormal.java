/*
 * Dialog-style activity whose content depends on the int extra VERSION_NEW, which defaults to 0.
 * Type 1 shows the download layout with the MESSAGE_FROM_SERVER text and positive and negative
 * buttons. Types 0 and 2 to 5 show the notice layout with a fixed message and a single notice
 * button. onCreate must pick the layout before initViews looks up views in it. Every button
 * finishes the activity, and Back or Home finishes it on key release after setting App.g to false
 * and App.c to true.
 */
package com.qihoo360.smartkey.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.smartkey.App;
import com.qihoo360.smartkey.R;

public class DialogActivityNormal extends Activity implements View.OnClickListener {
	private Button positiveButton;
	private Button negativeButton;
	private Button noticeButton;

	private int noticeType;
	private String serverMessage;

	private TextView durationText;
	private TextView noticeText;
	
	private void initViews() {
		// Each case looks up only views from the layout that onCreate picked for the same type;
		// any other value binds nothing.
		switch (noticeType) {
		case 0:
			noticeText = (TextView) findViewById(R.id.text_notice);
			noticeText.setText("已经是最新版本");

			noticeButton = (Button) findViewById(R.id.btn_notice);
			noticeButton.setOnClickListener(this);
			break;
		case 1:
			positiveButton = (Button) findViewById(R.id.btn_positive);
			positiveButton.setOnClickListener(this);
			durationText = (TextView) findViewById(R.id.tv_record_duration);
			// serverMessage is null when the extra was absent.
			durationText.setText(serverMessage);
			negativeButton = (Button) findViewById(R.id.btn_negative);
			negativeButton.setOnClickListener(this);
			break;
		case 2:
			noticeText = (TextView) findViewById(R.id.text_notice);
			noticeText.setText("检查更新失败");

			noticeButton = (Button) findViewById(R.id.btn_notice);
			noticeButton.setOnClickListener(this);
			break;
		case 3:
			noticeText = (TextView) findViewById(R.id.text_notice);
			noticeText.setText("请输入您要反馈的问题\n(最少两个字)");

			noticeButton = (Button) findViewById(R.id.btn_notice);
			noticeButton.setOnClickListener(this);
			break;
		case 4:
			noticeText = (TextView) findViewById(R.id.text_notice);
			noticeText.setText("空间不足，无法拍照");

			noticeButton = (Button) findViewById(R.id.btn_notice);
			noticeButton.setOnClickListener(this);
			break;
		case 5:
			noticeText = (TextView) findViewById(R.id.text_notice);
			noticeText.setText("SD存储卡不可用");

			noticeButton = (Button) findViewById(R.id.btn_notice);
			noticeButton.setOnClickListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			// Result code 101 marks a confirm; the negative button finishes without setting a
			// result, so the caller gets the default RESULT_CANCELED.
			setResult(101);
			finish();
			break;
		case R.id.btn_negative:
			finish();
			break;
		case R.id.btn_notice:
			// Only types 4 and 5 touch the App flags here; the other notice types just close.
			if(noticeType == 4 || noticeType == 5){
				App.g = false;
				App.c = true;
			}
			
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if(intent != null){
			// With no intent the type stays 0, and with no extra getIntExtra returns 0 as well.
			noticeType = intent.getIntExtra("VERSION_NEW", 0);
			serverMessage = intent.getStringExtra("MESSAGE_FROM_SERVER");
		}

		// No default case: a type outside 0 to 5 sets no content view, and initViews binds nothing
		// either, so the window stays empty.
		switch (noticeType) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
			setContentView(R.layout.activity_update_notice);
			break;
		case 1:
			setContentView(R.layout.activity_update_download);
			break;
		}

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 
	 * rewrite the function to disable the Back and Home key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Home falls through to Back. Both are consumed on key down so the framework does not
		// begin its own Back handling, and the dialog closes in onKeyUp instead.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:

		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Unlike the notice button, this sets the App flags for every type before finishing.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			App.g = false;
			App.c = true;
			finish();
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
