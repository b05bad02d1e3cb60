/*
 * Shows the double-click speed choices as a list backed by SpeedOptionAdapter, which receives this
 * activity as both of its arguments. Tapping a row stores the row's position through
 * QuickSelectSettings.setDoubleClickSpeed and rebinds the list. The title back area and the back
 * key both close the screen with a slide-right transition.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.QuickSelectSettings;
import unnamed.SpeedOptionAdapter;

public class DoubleClickSpeedActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView speedList;

	private SpeedOptionAdapter speedAdapter;

	/**
	 * The two arrays are index-aligned with each other; getSpeedNames and getSpeedDescriptions
	 * expose them to other classes holding the activity.
	 */
	private String[] speedNames = { "默认双击速度", "快速", "双击无效？" };

	private String[] speedDescriptions = { "", "适合双击很快的用户",
			"请选此项并双击得慢一些" };

	/**
	 * overridePendingTransition runs right after finish so the in-from-left/out-to-right pair
	 * replaces the default exit animation.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.activity_in_from_left,
				R.anim.activity_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.double_title_backarea:
			closeWithAnimation();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.double_speed_layout);

		findViewById(R.id.double_title_backarea).setOnClickListener(this);

		speedList = (ListView) findViewById(R.id.double_speed);
		speedAdapter = new SpeedOptionAdapter(this, this);
		speedList.setAdapter(speedAdapter);
		speedList.setDividerHeight(0);

		speedList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QuickSelectSettings.setDoubleClickSpeed(position);
		speedAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down so the close happens once, on key up, with the custom
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWithAnimation();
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

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static String[] getSpeedNames(DoubleClickSpeedActivity activity) {
		return activity.speedNames;
	}

	public static String[] getSpeedDescriptions(
			DoubleClickSpeedActivity activity) {
		return activity.speedDescriptions;
	}
}
