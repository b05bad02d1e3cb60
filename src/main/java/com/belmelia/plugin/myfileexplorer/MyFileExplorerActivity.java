/*
 * Shows a tabbed dialog whose pages come from the fragment classes in FRAGMENT_CLASSES.
 * onCreateView asks the system to refresh external storage media, inflates the layout, and
 * registers a receiver that closes the screen on the MYFILEEXPLORER_RECEIVER broadcast. It then
 * builds each fragment with a clickable label and hands the fragments to a ViewPager.
 * onActivityCreated uses that pager: it reads the launching intent's media type to pick a tab and
 * open the given item. Page changes slide a cursor image one tab width per index and mark the
 * matching label selected; the receiver is unregistered in onDestroy.
 */
package com.belmelia.plugin.myfileexplorer;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmelia.plugin.myfileexplorer.fragment.ImageFragment;
import com.belmelia.plugin.myfileexplorer.fragment.RecordFragment;
import com.belmelia.plugin.myfileexplorer.fragment.TabFragment;
import com.belmelia.plugin.myfileexplorer.fragment.VideoFragment;
import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFileExplorerActivity extends BaseDialog implements
		ViewPager.OnPageChangeListener {
	private static final Logger log = LoggerFactory
			.getLogger(MyFileExplorerActivity.class);
	/**
	 * Action string FinishReceiver listens for; broadcasting it closes this screen.
	 */
	public static final String MYFILEEXPLORER_RECEIVER = "myfileexplorer_receiver";
	// 媒体类型
	public static final String EXTRA_MEDIA_TYPE = "extra_media_type";	
	//通知栏ID
	public static final String EXTRA_NOTIFI_ID = "extra_notifi_id";	
	/**
	 * Intent extra holding the Uri of the item to open for the video and capture media types.
	 */
	public static final String EXTRA_URI = "EXTRA_URI";	
	/**
	 * Array order fixes the tab indices: 0, 1 and 2 are the pages onActivityCreated selects for
	 * capture, video and record. initCursor also divides the screen width by this array's length.
	 */
	private static final Class<?>[] FRAGMENT_CLASSES = new Class<?>[] {
			ImageFragment.class, VideoFragment.class, RecordFragment.class };

	private ViewPager pager;
	private ImageView cursor;
	/**
	 * Pixel width of one tab, set in initCursor; moveCursor multiplies it by a tab index to get
	 * the cursor's x offset.
	 */
	private int tabWidth;
	/**
	 * Page the cursor currently sits on; moveCursor updates it after each animation so the next
	 * one starts from there.
	 */
	private int currentIndex = 0;
	private ViewGroup labelContainer;
	private FragmentPagerAdapter pagerAdapter;
	private ViewGroup actionBarHome;
	private FinishReceiver receiver;
	private String mediaType;

	@Override
	public void onActivityFinished() {
		// Closing uses a slide-out-to-the-right exit animation and no enter animation.
		getActivity().overridePendingTransition(0,
				ResourceUtils.getAnimId("activity_out_to_right"));
	}
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentActivity ctx = getActivity();
		// mediaType picks the starting tab; a missing or unknown value leaves the pager on its
		// default page and opens nothing.
		mediaType = ctx.getIntent().getStringExtra(EXTRA_MEDIA_TYPE);
		if ("video".equals(this.mediaType)) {
			// 统计视频按键的激活次数
			MobclickAgent.onEvent(ctx,"myfileofvideo");
			// For video, select tab 1, then hand EXTRA_URI to an ACTION_VIEW handler, with the
			// MIME type looked up from the URI's extension; for example, "mp4" gives "video/mp4".
			// Any exception, such as no matching activity, is only logged.
			this.pager.setCurrentItem(1);
			try {
				Uri uri = getActivity().getIntent().getParcelableExtra(EXTRA_URI);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW); 
				MimeTypeMap mtm = MimeTypeMap.getSingleton(); 
				String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()); 
				String type = mtm.getMimeTypeFromExtension(ext); 
				viewIntent.setDataAndType(uri, type); 
				startActivity(viewIntent); 
			} catch (Exception e) {
				log.error(e);
			}
			
		} else if ("record".equals(this.mediaType)) {
			// 统计录音按键的激活次数
			MobclickAgent.onEvent(ctx,"myfileofrecord");
			// For record, select tab 2 and cancel the notification whose id came in
			// EXTRA_NOTIFI_ID; without that extra the id defaults to 0.
			this.pager.setCurrentItem(2);
			
			NotificationManager nm = SystemServices.getNotificationManager(getActivity());
			int notifiId = getActivity().getIntent().getIntExtra(MyFileExplorerActivity.EXTRA_NOTIFI_ID, 0);
			nm.cancel(notifiId);
			
		} else if("capture".equals(this.mediaType)){
			// 统计图片按键的激活次数
			MobclickAgent.onEvent(ctx,"myfileofimage");
			// For capture, select tab 0 and let ImageFragment open the image at EXTRA_URI.
			this.pager.setCurrentItem(0);
			Uri uri = getActivity().getIntent().getParcelableExtra(EXTRA_URI);
			ImageFragment.openImage(uri, getActivity());
		}
		// Opening uses a slide-in-from-the-right enter animation.
		getActivity().overridePendingTransition(ResourceUtils.getAnimId("activity_in_from_right"),0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Asks the system to rescan external storage before the tabs are built.
		scanMedia();

		final View view = inflater.inflate(
				R.layout.action_myfileexplorer_main, null);
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		this.receiver = new FinishReceiver();
		getActivity()
				.registerReceiver(this.receiver,
						new IntentFilter(MYFILEEXPLORER_RECEIVER));

		this.cursor = (ImageView) view
				.findViewById(R.id.action_myfileexplorer_cursor);
		this.actionBarHome = (ViewGroup) view
				.findViewById(R.id.action_myfileexplorer_action_bar_home_and_up);
		this.labelContainer = (ViewGroup) view
				.findViewById(R.id.action_myfileexplorer_label);
		this.pager = (ViewPager) view
				.findViewById(R.id.action_myfileexplorer_pager);

		this.actionBarHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				getActivity().finish();
			}
		});

		// initCursor resizes the cursor view, so it must run after cursor is assigned above.
		this.initCursor();
		final List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < FRAGMENT_CLASSES.length; i++) {
			final Class<?> clazz = FRAGMENT_CLASSES[i];
			try {
				// The click listener captures this copy of the loop index, so tapping the n-th
				// label selects page n.
				final int idx = i;
				// Each class must be a TabFragment with a public no-argument constructor; one that
				// cannot be instantiated or cast is left out of both the pages and the labels.
				final TabFragment fragment = (TabFragment) clazz.newInstance();
				final FragmentActivity ctx = getActivity();
				fragments.add(fragment);
				fragment.onAttach(ctx);
				final View tab = fragment.createTabView(ctx
						.getLayoutInflater());
				tab.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						MyFileExplorerActivity.this.pager.setCurrentItem(idx);
					}
				});
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Weight 1 on every label splits the container's width evenly among the tabs.
				lp.weight = 1;
				this.labelContainer.addView(tab, lp);
			} catch (final Exception e) {
			}
		}
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		this.pagerAdapter = new TabPagerAdapter(fm, fragments);
		this.pager.setAdapter(this.pagerAdapter);
		// Registers this activity so onPageSelected moves the cursor and updates the labels.
		this.pager.setOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(this.receiver);
	}

	private void scanMedia() {
		final IntentFilter intentfilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentfilter.addDataScheme("file");
		// 发送广播通知图库更新
		try {
			getActivity()
					.sendBroadcast(
							new Intent(
									Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://"
											+ Environment
													.getExternalStorageDirectory()
													.getAbsolutePath())));
		} catch (final Exception ex) {
			ex.printStackTrace();
			MediaScannerConnection.scanFile(getActivity(),
					new String[] { Environment
							.getExternalStorageDirectory().getAbsolutePath() }, null,
					null);
			getActivity()
					.sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://"
											+ Environment
													.getExternalStorageDirectory()
													.getAbsolutePath())));
		}
	}

	private void initCursor() {
		final Matrix matrix = new Matrix();
		matrix.setTranslate(0, 0);
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide display with three tab classes gives a tabWidth of 360.
		this.tabWidth = dm.widthPixels / FRAGMENT_CLASSES.length;

		ViewGroup.LayoutParams lp = this.cursor.getLayoutParams();
		lp.width = this.tabWidth;
		cursor.setLayoutParams(lp);

		this.cursor.setImageMatrix(matrix);

	}

	/**
	 * Slides the cursor from the current tab to index. With tabWidth 360, moving from 0 to 2
	 * animates x from 0 to 720 over 300 ms. setFillAfter keeps the cursor at the end position, and
	 * currentIndex is updated last so from uses the old position.
	 */
	private void moveCursor(final int index) {
		final float from = this.tabWidth * this.currentIndex;
		final float to = this.tabWidth * index;
		final Animation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setFillAfter(true);
		// Duration grows by 150 ms per tab crossed and is 0 when index equals currentIndex.
		anim.setDuration(Math.abs(this.currentIndex - index) * 150);
		this.cursor.startAnimation(anim);
		currentIndex = index;
	}

	@Override
	public void onPageScrollStateChanged(final int state) {

	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int index) {
		// Moves the cursor first, then marks only the label at index selected and clears the rest.
		this.moveCursor(index);
		final int n = this.labelContainer.getChildCount();
		for (int i = 0; i < n; i++) {
			this.labelContainer.getChildAt(i).setSelected((i == index));
		}

	}

	/**
	 * Closes the hosting activity when a broadcast with the MYFILEEXPLORER_RECEIVER action
	 * arrives.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (MYFILEEXPLORER_RECEIVER.equals(action)) {
				getActivity().finish();
			}
		}
	};

	/**
	 * Page index maps straight to list index, so the order of the list built in onCreateView sets
	 * the page order.
	 */
	private static final class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments;

		public TabPagerAdapter(final FragmentManager fm,
				final List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(final int index) {
			return this.fragments.get(index);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

	}

}
