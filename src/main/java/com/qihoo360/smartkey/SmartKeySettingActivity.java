/*
 * Settings screen that shows a list from SettingsListAdapter and a version label; tapping the
 * label repeatedly toggles hidden mode, which the label marks with a check sign after the version
 * name.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import unnamed.AppSettings;
import unnamed.SettingsListAdapter;
import unnamed.VersionUtil;

public class SmartKeySettingActivity extends Activity
		implements
			View.OnClickListener {
	private TextView titleText;
	private ImageView backButton;

	private ListView listView;

	private SettingsListAdapter adapter;

	private TextView versionText;

	private void updateVersionText() {
		String text = String.format("V%s", VersionUtil.getVersionName(this));
		if (AppSettings.isHiddenModeEnabled()) {
			text += " √";
		}
		versionText.setText(text);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.smart_title_back :
				finish();
				break;
			case R.id.version :
				// Five taps within 30 seconds toggle the hidden mode; afterwards taps are ignored for 30 seconds
				long time = SystemClock.elapsedRealtime();
				// lastClickTime starts at 0, so taps pass until a toggle pushes it 30 s ahead;
				// toggling at 100 s ignores taps up to 130 s.
				if (time <= lastClickTime) {
					break;
				}

				// Drops taps older than 30 s, walking backwards so a removal does not shift
				// indexes still to be visited.
				for (int i = clickTimes.size() - 1; i >= 0; --i) {
					if (clickTimes.get(i) < time - 30 * 1000L) {
						clickTimes.remove(i);
					}
				}

				clickTimes.add(time);
				if (clickTimes.size() < 5) {
					break;
				}

				// History is cleared and the lockout set only when the toggle reports true;
				// otherwise each further tap within the window retries it.
				if (AppSettings.toggleHiddenMode()) {
					clickTimes.clear();
					lastClickTime = SystemClock.elapsedRealtime() + 30 * 1000L;
					updateVersionText();
				}
				break;
			default :
				break;
		}
	}

	private long lastClickTime = 0;

	/**
	 * Elapsed-realtime stamps of recent version taps.
	 */
	private Vector<Long> clickTimes = new Vector<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_key_setting_layout);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("设置");
		backButton = (ImageView) findViewById(R.id.smart_title_back);
		backButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.setting_list_view);
		adapter = new SettingsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);

		versionText = (TextView) findViewById(R.id.version);
		versionText.setOnClickListener(this);
		updateVersionText();
	}
}
