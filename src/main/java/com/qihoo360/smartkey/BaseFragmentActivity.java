/*
 * Sets up a sliding-menu activity whose title comes from the constructor argument. onCreate fills
 * the behind view's menu_frame with a new SimpleFragment on a fresh start, or looks up the one the
 * fragment manager restored. It then configures the SlidingMenu with a behind offset scaled from
 * the screen metrics and attaches a MenuTouchListener.
 */
package com.qihoo360.smartkey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import unnamed.MenuTouchListener;

public class BaseFragmentActivity extends SlidingFragmentActivity {
	private Fragment mFrag;

	private int titleRes;

	public BaseFragmentActivity(int titleRes) {
		super();
		this.titleRes = titleRes;
	}

	/**
	 * Scales a base size by screen width and density. The float result is truncated to int before
	 * the final integer multiply by densityDpi/160. Example: 70 on a 480-px-wide, 240-dpi screen
	 * gives 62.2, which truncates to 62, and 62*240/160 = 93.
	 */
	private int scaleDimension(int dimension) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int density = metrics.densityDpi;
		final float density_ratio = 1.5f;

		return ((int) (1f * width * (1f * dimension * 320f / 240f / density_ratio) / 480f / (1f * density / 240f))) * density / 160;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleRes);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new SimpleFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(1);
		sm.setBehindOffset(scaleDimension(70));
		sm.setTouchModeAbove(1);
		sm.setOnTouchListener(new MenuTouchListener(this));
	}

}
