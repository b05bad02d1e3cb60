/*
 * Runs a feedback form with a content field, a contact field and a send button. Pressing send
 * joins the content with build info, the app version name and the SDK level, then hands that text
 * and the contact string to FeedbackTask. Static helpers expose the send button and the animated
 * close to other classes, and md5 gives a hex MD5 digest of a string.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppUtils;
import unnamed.ContentTextWatcher;
import unnamed.FeedbackTask;

public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText contentEdit;
	private EditText contactEdit;
	private Button sendButton;
	private TextView sendText;

	private void initViews() {
		findViewById(R.id.feedback_title_backarea).setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.send_feedback);
		sendButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.edit_content_text);
		// The watcher receives the activity; getSendButton is the accessor through which an
		// outside class holding the activity reaches the private button.
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));

		contactEdit = (EditText) findViewById(R.id.edit_contract_text);
		sendText = (TextView) findViewById(R.id.send_text);
	}

	/**
	 * Fields are joined with single spaces, e.g. content "slow" on API level 19 yields "slow
	 * <build info> <version name> 19".
	 */
	private void submitFeedback() {
		StringBuilder builder = new StringBuilder();
		builder.append(contentEdit.getEditableText().toString());
		builder.append(" ");
		builder.append(App.getInstance().getBuildInfo());
		builder.append(" ");
		builder.append(AppUtils.getVersionName(this));
		builder.append(" ");
		builder.append(Build.VERSION.SDK_INT);
		String content = builder.toString();

		String contact = contactEdit.getEditableText().toString();

		new FeedbackTask(this, null).execute(content, contact);
	}

	public static Button getSendButton(FeedBackActivity activity) {
		return activity.sendButton;
	}

	/**
	 * Hashes s.getBytes(), which uses the platform default charset, and returns 32 lowercase hex
	 * digits. If MD5 is unavailable it returns the decimal String.hashCode instead, which has a
	 * different length and format.
	 */
	public static String md5(String s) {
		String ret;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			ret = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			ret = String.valueOf(s.hashCode());
		}

		return ret;
	}

	public static void finishActivity(FeedBackActivity activity) {
		activity.exitWithAnimation();
	}

	/**
	 * Masking with 0xFF reads each byte as 0–255, and single-digit results get a leading zero, so
	 * byte -1 becomes "ff" and byte 10 becomes "0a".
	 */
	private static String toHex(byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			String s = Integer.toHexString(buffer[i] & 0xFF);
			sb.append(s.length() == 1 ? "0" + s : s);
		}

		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_title_backarea:
			exitWithAnimation();
			break;
		case R.id.send_feedback:
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithAnimation();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.activity_in_from_left,
				R.anim.activity_out_to_right);
	}
}
