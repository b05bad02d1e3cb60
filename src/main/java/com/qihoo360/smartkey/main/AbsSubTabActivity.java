/*
 * Base activity for a tabbed screen where a TabHost, a MainViewPager and a sliding indicator are
 * coordinated by a TabManager. onCreate asks the subclass for its layout, wires the views, builds
 * tabs from createTabDescriptors, sizes the indicator, then posts a delayed setup; the same setup
 * is posted again whenever the indicator layout's width changes. Activity results and destruction
 * are forwarded through the TabManager.
 */
package com.qihoo360.smartkey.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.qihoo360.smartkey.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TabSetupRunnable;
import unnamed.ResumeRunnable;
import unnamed.DelayedSetupRunnable;
import unnamed.TabDescriptor;
import unnamed.TabManager;
import unnamed.OnSizeChangedListener;

public abstract class AbsSubTabActivity extends FragmentActivity
		implements
			OnSizeChangedListener {

	protected MainViewPager viewPager;

	private View indicatorView;

	public TabManager tabManager;

	public TabHost tabHost;

	private MainTabIndicatorLayout indicatorLayout;

	/**
	 * Called first in onCreate; it must set a layout that contains the tab host, pager,
	 * tabs_layout and tab_indicator views.
	 */
	abstract public void setupContentView();

	/**
	 * May return null, in which case no tabs are added.
	 */
	abstract public ArrayList<TabDescriptor> createTabDescriptors();

	private void scheduleSetup(long delay) {
		indicatorLayout.postDelayed(new DelayedSetupRunnable(this), delay);
	}

	@Override
	public void onIndicatorSizeChanged() {
		scheduleSetup(0);
	}

	private void animateIndicator(int position) {
		// Moves the indicator by whole indicator widths over 300 ms; with a 540 px indicator,
		// position 1 lands at 540 px.
		indicatorView.animate().setDuration(300)
				.translationX(indicatorView.getLayoutParams().width * position);
	}

	public static void slideIndicator(AbsSubTabActivity activity, int position) {
		activity.animateIndicator(position);
	}

	private void initViews() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		viewPager = (MainViewPager) findViewById(R.id.pager);

		indicatorLayout = (MainTabIndicatorLayout) findViewById(R.id.tabs_layout);
		indicatorLayout.setOnSizeChangedListener(this);
		indicatorView = findViewById(R.id.tab_indicator);
		// Hardware layer for the indicator, which is animated with translationX.
		indicatorView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());

		setupTabs();

		// The indicator spans one tab of the narrower screen side
		if (!TabManager.getTabs(tabManager).isEmpty()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// For example, 1080x1920 pixels and 2 tabs give 1080 / 2 = 540 px.
			int tabWidth = Math.min(metrics.widthPixels, metrics.heightPixels)
					/ TabManager.getTabs(tabManager).size();
			indicatorView.getLayoutParams().width = tabWidth;
		}
	}

	private void setupTabs() {
		tabManager = new TabManager(this, tabHost, viewPager, indicatorView);

		ArrayList<TabDescriptor> descriptors = createTabDescriptors();
		addTabs(descriptors);

		// The layout uses this count to place the second tab's content, so it is set right after
		// the tabs are added.
		indicatorLayout.setTabCount(tabManager.getCount());

		tabHost.post(new TabSetupRunnable(this));
	}

	protected void addTabs(List<TabDescriptor> descriptors) {
		if (descriptors != null) {
			for (TabDescriptor descriptor : descriptors) {
				tabManager.addTab(tabHost.newTabSpec(descriptor.getTag())
						.setIndicator(descriptor.getIndicator()), descriptor.getFragmentClass(),
						descriptor.getArgs());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (tabManager != null) {
			// Results go to the fragment at the current tab's index, if there is one.
			Fragment fragment = (Fragment) tabManager.getFragments().get(
					tabHost.getCurrentTab());
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupContentView();
		initViews();
		scheduleSetup(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (tabManager != null) {
			tabManager.destroy();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Finishes only on a tracked, uncancelled back release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

		viewPager.post(new ResumeRunnable(this));
	}
}
