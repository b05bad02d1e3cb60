/*
 * Shows a paged gallery of album covers inside a dialog. onCreate asks the album manager to load
 * albums, and the results arrive later as a LOAD_DATA_DONE broadcast. Its list is appended to the
 * shared albums list, and then the pager replaces the loading spinner. The adapter builds one
 * cover page per album, loads the cover image with the options built in onCreate, and asks for
 * more albums as the end nears. A long press on a cover offers to save the current bitmap, set it
 * as wallpaper or share it. The receiver and the image loader exist only between onResume and
 * onPause.
 */
package com.belmelia.plugin.meizitu;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.meizitu.model.AlbumManager;
import com.belmelia.plugin.meizitu.model.MeizituAlbum;
import com.belmelia.plugin.meizitu.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeizituContentActivity extends BaseDialog implements View.OnClickListener {

	/**
	 * Broadcast that carries newly loaded albums in EXTRA_DATA; each one received is appended, so
	 * repeated loads keep growing the pager.
	 */
	public static final String ACTION_LOAD_DATA_DONE = "com.belmelia.plugin.meizitu.intent.action.LOAD_DATA_DONE";
	/**
	 * Broadcast that finishes this activity; MeizituAction sends it before it starts a fresh
	 * instance.
	 */
	public static final String ACTION_CLOSE_ME = "com.belmelia.plugin.meizitu.intent.action.CLOSE_ME";

	public static final String EXTRA_DATA = "meizitu_result_arraylist";
	public static final String EXTRA_TITLE = "title";
	
	/**
	 * Also serves as the SharedPreferences file name for the first-launch flag.
	 */
	private static final String TAG = MeizituContentActivity.class.getName();
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MeizituContentActivity.class);
	
	/**
	 * 动画,Loading的图片动画
	 */
	private Animation loadingAnimation = null;

	private ViewPager albumPager = null;
	private LinearLayout loadingLayout = null;
	private ImageView loadingIcon = null;
	
	/**
	 * 图片下载效果选项
	 */
	private DisplayImageOptions displayOptions = null;
	
	/**
	 * 图片显示的ImageLoader
	 */
	private ImageLoader imageLoader = null;

	/**
	 * 唯一加载显示的Adapter
	 */
	private final AlbumPagerAdapter albumAdapter = new AlbumPagerAdapter(this);

	/**
	 * 所有MeizituAlbum的集合
	 */
	private final List<MeizituAlbum> albums = Collections.synchronizedList(new ArrayList<MeizituAlbum>());

	/**
	 * 用于接收两种广播：一是数据加载好的广播，另一个是需要关闭窗口的广播
	 */
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		// Runs on the main thread because the receiver is registered without a handler, so it may
		// touch views here. Those views exist because registration only happens in onResume, after
		// onCreateView has run.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent != null) {
				
				final String action = intent.getAction();
				final FragmentActivity ctx = getActivity();

				if (ACTION_LOAD_DATA_DONE.equals(action)) { // 加载数据的广播
					
					@SuppressWarnings("unchecked")
					final List<MeizituAlbum> data = (List<MeizituAlbum>) intent.getSerializableExtra(EXTRA_DATA);
					// Appends rather than replaces, so every later batch extends the pager and
					// pages that were already built keep their positions.
					albums.addAll(data);

					loadingIcon.clearAnimation();
					loadingLayout.setVisibility(View.GONE);

					albumPager.setVisibility(View.VISIBLE);
					albumPager.bringToFront();

					// Without this call the pager keeps the old count from getCount and would not
					// show the new pages.
					albumAdapter.notifyDataSetChanged();

					// 第一次启动提示
					final SharedPreferences sp = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
					// The flag defaults to true on the first read, so the swipe hint is shown
					// once; after false is stored it never shows again.
					final boolean isFirstTimeLaunch = sp.getBoolean("meizitu_first_time_launch", true);
					if (isFirstTimeLaunch) {
						showToast(R.string.action_meizitu_toast_slide_to_see_more_girls);
						
						final SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("meizitu_first_time_launch", false);
						editor.commit();
					}	

				} else if (ACTION_CLOSE_ME.equals(action)) { // 关闭窗口的广播
					// Finishes the hosting activity, not just this dialog, so the whole gallery
					// closes.
					ctx.finish();
				}

			}

		}

	};

	/**
	 * Only cover images carry a MeizituAlbum tag, set in instantiateItem, so clicks on any other
	 * view do nothing; a click on a cover hands its album to the album manager to open.
	 */
	@Override
	public void onClick(final View view) {
		final Context ctx = getActivity();
		if (view instanceof ImageView) {
			final Object tag = view.getTag();
			if (tag instanceof MeizituAlbum) {
				final MeizituAlbum album = (MeizituAlbum) tag;
				AlbumManager.getInstance().openAlbum(ctx, album);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final FragmentActivity activity = getActivity();
		activity.setTitle(R.string.action_meizitu_title);
		
		// Starts the first album load. Its result comes back through LOAD_DATA_DONE, which is only
		// received once onResume has registered the receiver.
		AlbumManager.getInstance().loadAlbums(activity); 
		
		// 加载动画
		this.loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.plugin_meizitu_anim_loading);

		// Options shared by every cover: a placeholder icon while loading, memory and disk
		// caching, and RGB_565 bitmaps at 2 bytes per pixel. They also honour EXIF orientation,
		// fade images in over 300 ms and downsample by powers of two.
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_action_kanmeizi_active)
																					   .resetViewBeforeLoading(true)
																					   .cacheInMemory(true)
																					   .cacheOnDisk(true)
																					   .bitmapConfig(Bitmap.Config.RGB_565)
																					   .considerExifParams(true)
																					   .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
																					   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
																					   .build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater , final ViewGroup container, final Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so the root element's layout params are ignored; the fragment
		// framework attaches the returned view.
		final View v = inflater.inflate(R.layout.action_meizitu_gallery, null);

		//获取到各个控件的引用
		this.loadingLayout = (LinearLayout) v.findViewById(R.id.action_meizitu_gallery_loading);
		this.loadingIcon = (ImageView) v.findViewById(R.id.action_meizitu_gallery_loading_icon);
		// The spinner shows and the pager stays hidden until LOAD_DATA_DONE swaps them.
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.loadingIcon.startAnimation(this.loadingAnimation);

		this.albumPager = (ViewPager) v.findViewById(R.id.action_meizitu_gallery_albums);
		this.albumPager.setAdapter(this.albumAdapter);
		this.albumPager.setCurrentItem(0);
		this.albumPager.setVisibility(View.GONE);
		
		return v;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		
		// Menu items are added only when getCurrentBitmap finds a bitmap on the current page;
		// otherwise the menu stays empty.
		final Bitmap bitmap = getCurrentBitmap();
		if (bitmap != null) {
			final MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.action_meizitu_context_menu, menu);
		}
		
	}

	/**
	 * Reads the bitmap again when an item is selected, so the action applies to whichever page is
	 * current at that moment; returns false if no bitmap is found.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		
		boolean result = false;
		final Bitmap bitmap = getCurrentBitmap();
		if (bitmap != null) {
			
			final int itemId = item.getItemId();
			final FragmentActivity activity = getActivity();

			if (R.id.action_meizitu_context_menu_item_save_into_phone == itemId) {
				if (ImageUtils.isExternalStorageAvailable()) {
					// The current millisecond clock value is passed as both name arguments of
					// saveImage.
					final String fileName = String.valueOf(System.currentTimeMillis());
					final String localPath = ImageUtils.saveImage(activity.getContentResolver(), bitmap, fileName, fileName);
					if (localPath != null) {
						showToast(R.string.action_meizitu_toast_save_image_successed);
					} else {
						showToast(R.string.action_meizitu_toast_save_image_failed);
					}
				} else {
					showToast(R.string.action_meizitu_toast_save_image_no_sdcard);
					// Returns false at once and skips the superclass call that the other branches
					// reach.
					return result;
				}
			} else if (R.id.action_meizitu_context_menu_item_set_as_wallpaper == itemId) {
				final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
				try {
					wallpaperManager.setBitmap(bitmap);
					showToast(R.string.action_meizitu_toast_set_as_wallpaper_successed);
				} catch (final IOException e) {
					// A failure to set the wallpaper is only logged, and no toast is shown.
					LOGGER.error(e);
				}
			} else if (R.id.action_meizitu_context_menu_item_share == itemId) {
				
				ImageUtils.shareImage(activity, bitmap);
				
			} else if (R.id.action_meizitu_context_menu_item_cancel == itemId) {
				
			}
			
			// Every handled item, cancel included, takes its return value from the superclass.
			result = super.onContextItemSelected(item);
			
		}
		
		return result;
		
	}

	@Override
	public void onResume() {

		// Uses ten loader threads and makes the onCreate options the default, so onCreate must
		// have run before this.
		final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity()).threadPoolSize(10).defaultDisplayImageOptions(this.displayOptions).build();

		//初始化ImageLoader
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(configuration);
		}

		//注册Intent接收广播
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOAD_DATA_DONE);
		filter.addAction(ACTION_CLOSE_ME);
		// The receiver is registered on every resume and unregistered on every pause, so
		// broadcasts sent while the dialog is paused are never seen.
		getActivity().registerReceiver(closeReceiver, filter);

		super.onResume();
		
	}

	@Override
	public void onPause() {
		
		if (imageLoader != null) {
			imageLoader.destroy();
			imageLoader = null;
		}

		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// here any such error is only logged.
		try {
			getActivity().unregisterReceiver(closeReceiver);
		} catch (final Exception ex) {
			LOGGER.error(ex);
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
	}

	private void showToast(final int id) {
		
		Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
		
	}

	/**
	 * Finds the current page by the "layout" + position tag that instantiateItem sets, so page 2
	 * is tagged "layout2". It casts the page's first child to ImageView and its drawable to
	 * BitmapDrawable, and returns null if the pager, the page or the drawable is missing.
	 */
	private Bitmap getCurrentBitmap() {
		
		Bitmap bitmap = null;
		
		if (this.albumPager != null) {
			final ViewGroup layout = (ViewGroup) this.albumPager.findViewWithTag("layout" + this.albumPager.getCurrentItem());
			if (layout != null && layout.getChildCount() > 0) {
				
				final ImageView iv = (ImageView) layout.getChildAt(0);
				final BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
				
				if (drawable != null) {
					bitmap = drawable.getBitmap();
				}
				
			}
		}
		
		return bitmap;
		
	}
	
	/**
	 * Static, so it reaches the fragment's albums, options and animation only through the explicit
	 * activity reference.
	 */
	private static final class AlbumPagerAdapter extends PagerAdapter {
		
		private final MeizituContentActivity activity;
		
		public AlbumPagerAdapter(final MeizituContentActivity activity) {
			
			this.activity = activity;
			
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Each page object is the cover view itself, so removing the object detaches the page.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return activity.albums.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// True only for the cover view that instantiateItem returned for that page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no state, so after recreation the pager rebuilds from the
			// albums list alone.
			return null;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			// The position indexes straight into albums; getCount keeps it within range.
			final MeizituAlbum album = activity.albums.get(position);

			final String url = album.getOriginalCoverURL();
			final String albumUrl = album.getURL();
			
			final DisplayImageOptions options = activity.displayOptions;
			
			final Context context = activity.getActivity();
			final View cover = LayoutInflater.from(context).inflate(R.layout.action_meizitu_album_cover, null);
			
			final ImageView image = (ImageView) cover.findViewById(R.id.action_meizitu_album_cover_image);
			image.setTag(album);
			image.setOnClickListener(activity);
			image.setOnCreateContextMenuListener(activity);
			
			final TextView title = (TextView) cover.findViewById(R.id.action_meizitu_album_cover_title);
			title.setText(album.getTitle());

			final LinearLayout loading = (LinearLayout) cover.findViewById(R.id.action_meizitu_album_cover_loading);
			final ImageView icLoading =	(ImageView) cover.findViewById(R.id.action_meizitu_album_cover_loading_icon);

			// Hides the image while it loads and shows it again only on success. On failure the
			// spinner is hidden, the image stays hidden and a toast is shown.
			final ImageLoadingListener listener = new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(final String imageUri, final View view) {
					image.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					icLoading.startAnimation(activity.loadingAnimation);
				}

				@Override
				public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
					loading.setVisibility(View.GONE);
					activity.showToast(R.string.action_meizitu_toast_load_image_failed);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}

			};

			// The link opens the album URL through a custom browser action, passes the plugin
			// label as the title, and records an analytics event.
			final TextView albumUrlTv =	(TextView) cover.findViewById(R.id.action_meizitu_title_link);

			albumUrlTv.setOnClickListener(new View.OnClickListener() {
										
				@Override
				public void onClick(final View v) {
					final Intent intent = new Intent();
					intent.setAction("com.dalrivo.intent.action.BROWSER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("url", albumUrl);
					intent.putExtra(EXTRA_TITLE, activity.getString(R.string.action_meizitu_label));
					activity.startActivity(intent);
					MobclickAgent.onEvent(context, "VIEW_DIAGRAM");
				}
					
			});

			ImageLoader.getInstance().displayImage(url, image, options, listener);

			// With 20 albums, building page 17 asks for more while two pages remain, and the new
			// batch arrives through LOAD_DATA_DONE.
			if (position == activity.albums.size() - 3) {
				AlbumManager.getInstance().loadAlbums(context);
			}

			final RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			coverParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// getCurrentBitmap searches for this tag to find the visible page.
			cover.setTag("layout" + position);
			container.addView(cover, coverParams);

			return cover;
			
		}
		
	}
	
}
