/*
 * Shows a panel of nine function tiles over the lock screen and highlights the tile that matches
 * the current mode in QuickSelectSettings. Tapping another tile switches the mode and pulses it;
 * tapping the highlighted tile, the backdrop or back slides the panel away. Tiles 6–8 are custom
 * app slots: an empty one opens SelectOtherAppActivity for a result, and a filled one shows the
 * app's icon and shortened label. Tiles are rebound on resume, after a picker result and on any
 * preference change while resumed.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.smartkey.otherapp.SelectOtherAppActivity;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.FunctionItem;
import unnamed.HidePanelListener;
import unnamed.ItemViewHolder;
import unnamed.QuickSelectSettings;
import unnamed.ScreenUtils;
import unnamed.SwitchAnimationListener;

public class QuickSelectFunctionActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	/**
	 * Tile position 0–8 is the index into this array, into funcNames and the holder position used
	 * by bindItem and onClick.
	 */
	private static final int[] itemIds = { R.id.quick_select_func_item_1,
			R.id.quick_select_func_item_2, R.id.quick_select_func_item_3,
			R.id.quick_select_func_item_4, R.id.quick_select_func_item_5,
			R.id.quick_select_func_item_6, R.id.quick_select_func_item_7,
			R.id.quick_select_func_item_8, R.id.quick_select_func_item_9, };

	/**
	 * Weak so the static field alone does not keep the activity alive; set in onCreate and cleared
	 * in onDestroy.
	 */
	private static WeakReference instance = null;
	/**
	 * True while SelectOtherAppActivity is open for a custom slot; getInstance returns null during
	 * that time.
	 */
	private static boolean waitingForResult = false;

	private final String[] funcNames = { "智键相机", "闪拍", "手机加速", "手电筒", "录音", "Home键",
			"自定义", "自定义", "自定义" };

	/**
	 * Set when the switch animation starts; while true, onClick ignores every tap.
	 */
	private boolean animating = false;

	/**
	 * Returns null when no activity is registered, while a picker result is pending, or once the
	 * weak reference has been cleared.
	 */
	public static QuickSelectFunctionActivity getInstance() {
		QuickSelectFunctionActivity activity;
		if (waitingForResult || instance == null) {
			activity = null;
		} else {
			activity = (QuickSelectFunctionActivity) instance.get();
		}
		return activity;
	}

	private void showToast(String text) {
	}

	/**
	 * Tags the tile with a fresh ItemViewHolder, shows or hides its highlight, then sets its icon
	 * and label. Returns false only when the highlighted custom slot's app is gone and the mode
	 * was switched to 3, which tells refreshItems to rebind everything.
	 */
	private boolean bindItem(int position, View entry) {
		ItemViewHolder holder = new ItemViewHolder(null);
		holder.position = position;
		holder.background = entry.findViewById(R.id.vBackground);
		holder.checked = (TextView) entry.findViewById(R.id.tvChecked);
		holder.borderTop = entry.findViewById(R.id.vBorderTop);
		holder.borderBottom = entry.findViewById(R.id.vBorderBottom);
		holder.borderLeft = entry.findViewById(R.id.vBorderLeft);
		holder.borderRight = entry.findViewById(R.id.vBorderRight);
		holder.icon = (ImageView) entry.findViewById(R.id.ivIcon);
		holder.name = (TextView) entry.findViewById(R.id.tvName);
		entry.setTag(holder);

		boolean checked = false;
		int mode = QuickSelectSettings.getFunctionMode();
		// Built-in modes map to fixed positions: 0→1, 1→3, 2→5, 3→0, 4→4, 5→2; onClick uses the
		// inverse table. Other modes count only if isCustomSlot accepts them.
		switch (mode) {
		case 0:
			checked = position == 1;
			break;
		case 1:
			checked = position == 3;
			break;
		case 2:
			checked = position == 5;
			break;
		case 3:
			checked = position == 0;
			break;
		case 4:
			checked = position == 4;
			break;
		case 5:
			checked = position == 2;
			break;
		default:
			if (QuickSelectSettings.isCustomSlot(mode)) {
				checked = (position == QuickSelectSettings
						.getPositionForMode(mode));
			}
			break;
		}
		// A highlighted tile shows its check text, four borders and background. An unselected tile
		// hides the borders with INVISIBLE but removes the background with GONE.
		if (checked) {
			holder.checked.setVisibility(View.VISIBLE);
			holder.borderTop.setVisibility(View.VISIBLE);
			holder.borderBottom.setVisibility(View.VISIBLE);
			holder.borderLeft.setVisibility(View.VISIBLE);
			holder.borderRight.setVisibility(View.VISIBLE);
			holder.background.setVisibility(View.VISIBLE);
		} else {
			holder.checked.setVisibility(View.INVISIBLE);
			holder.borderTop.setVisibility(View.INVISIBLE);
			holder.borderBottom.setVisibility(View.INVISIBLE);
			holder.borderLeft.setVisibility(View.INVISIBLE);
			holder.borderRight.setVisibility(View.INVISIBLE);
			holder.background.setVisibility(View.GONE);
		}

		boolean refresh = false;
		FunctionItem item = null;
		switch (position) {
		case 0:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_camera_normal);
			break;
		case 1:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_camera);
			break;
		case 2:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_speedup);
			break;
		case 3:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_flashlight);
			break;
		case 4:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_record);
			break;
		case 5:
			holder.icon
					.setImageResource(R.drawable.quick_select_func_icon_home);
			break;
		case 6:
		case 7:
		case 8:
			item = QuickSelectSettings.getFunctionItem(position);
			if (item == null) {
				holder.icon
						.setImageResource(R.drawable.quick_select_func_icon_add);
			} else {
				if (AppUtils.isAppInstalled(this, item.packageName)) {
					try {
						holder.icon.setImageDrawable(AppUtils.getAppIcon(this,
								item.packageName));
					} catch (PackageManager.NameNotFoundException e) {
					}
				} else {
					// An uninstalled app in a slot that isSlotMissingApp confirms is shown as
					// empty, and item is cleared so the label code below is skipped. If that slot
					// was highlighted, the mode falls back to 3, which maps to position 0.
					if (QuickSelectSettings.isSlotMissingApp(position)) {
						holder.icon
								.setImageResource(R.drawable.quick_select_func_icon_add);
						item = null;
						if (checked) {
							refresh = true;
							// 手机中已经没有该应用了
							QuickSelectSettings
									.switchFunction(3);
						}
					}
				}
			}
			break;
		}

		holder.name.setText(funcNames[position]);
		// Custom-slot placeholders get light gray text; a real app label below switches it to
		// darker gray.
		if (position > 5) {
			holder.name.setTextColor(Color.rgb(227, 227, 227));
		}

		if (item != null) {
			try {
				String appLabel = AppUtils.getAppLabel(this, item.packageName);
				// A null label becomes an empty string. Leading ordinary, ideographic (U+3000) and
				// no-break (U+00A0) spaces are stripped one at a time.
				if (appLabel == null) {
					appLabel = "";
				} else {
					char firstChar;
					while (!appLabel.isEmpty()) {

						firstChar = appLabel.charAt(0);

						if (firstChar == ' ' || firstChar == '\u3000'
								|| firstChar == '\u00a0') {
							// 去掉空格
							appLabel = appLabel.substring(1);
						} else {
							break;
						}
					}
				}

				// Example: "Calculator" reaches 5.4 at index 8, so end is 8 and "Calculat" is
				// shown. Six CJK characters reach 5.0 at index 4, which keeps four characters. The
				// character that crosses 5 is dropped; if 5 is never reached, end equals the
				// length and the whole label is kept.
				if (appLabel.length() > 5) {
					// ASCII characters count as 0.6, others as 1; cut where the total reaches 5
					char[] chars = appLabel.toCharArray();
					float weight = 0.0f;
					int end;
					for (end = 0; end < chars.length; end++) {
						if (chars[end] < '\u0080') {
							weight = (float) (weight + 0.6);
						} else {
							weight += 1.0f;
						}
						if (weight >= 5.0f) {
							break;
						}
					}
					holder.name.setText(appLabel.substring(0, end));
				} else {
					holder.name.setText(appLabel);
				}

				holder.name.setTextColor(Color.rgb(93, 93, 93));
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return !refresh;
	}

	/**
	 * Looks up each tile, attaches the click listener and binds the tiles in position order. When
	 * bindItem reports a mode fallback, this method calls itself once more and stops the current
	 * pass, so tiles bound earlier are redrawn against the new mode.
	 */
	private void refreshItems() {
		View[] entries = new View[itemIds.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = findViewById(itemIds[i]);
			entries[i].setOnClickListener(this);
			if (!bindItem(i, entries[i])) {
				// 重新刷新
				refreshItems();
				break;
			}
		}
	}

	/**
	 * Rebinds the tiles so the highlight moves, then pulses the newly selected tile. Its position
	 * comes from the same mode table as bindItem and defaults to 0 for an unlisted mode.
	 */
	private void playSwitchAnimation() {
		animating = true;
		refreshItems();

		int position = 0;
		int mode = QuickSelectSettings.getFunctionMode();
		if (QuickSelectSettings.isCustomSlot(mode)) {
			position = QuickSelectSettings.getPositionForMode(mode);
		} else {
			switch (mode) {
			case 0:
				position = 1;
				break;
			case 1:
				position = 3;
				break;
			case 2:
				position = 5;
				break;
			case 3:
				position = 0;
				break;
			case 4:
				position = 4;
				break;
			case 5:
				position = 2;
				break;
			default:
				break;
			}
		}

		View entry = findViewById(itemIds[position]);
		if (entry == null) {
			return;
		}

		// The 350 ms shrink to 85% is followed, from a 350 ms offset, by a 150 ms scale of 1/0.85,
		// the inverse factor. The listener sits on the second part so it fires when the whole 500
		// ms pulse ends.
		ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(350L);
		shrink.setStartOffset(0L); // 动画开始的偏移量
		shrink.setFillEnabled(false);
		shrink.setInterpolator(new DecelerateInterpolator());

		ScaleAnimation zoom = new ScaleAnimation(1.0f, 1 / 0.85f, 1.0f,
				1 / 0.85f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoom.setDuration(150L);
		zoom.setFillEnabled(false);
		zoom.setStartOffset(shrink.getDuration()); // 动画开始的偏移量

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(shrink);
		animation.addAnimation(zoom);

		zoom.setAnimationListener(new SwitchAnimationListener(this));
		entry.startAnimation(animation);
	}

	/**
	 * Slides the panel down by the distance from its top to the screen bottom, e.g. 1920 - 1200 =
	 * 720 px with the panel at y 1200. fillAfter keeps the panel off-screen until
	 * HidePanelListener handles the end.
	 */
	public void hidePanel() {
		View panel = findViewById(R.id.ll_quick_select_func_panel);

		final float offsetY = ScreenUtils.getScreenHeight(this)
				- panel.getY();

		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
				0.0f, offsetY);
		animation.setDuration(500L);
		animation.setInterpolator(new AccelerateInterpolator(2.5f));
		animation.setFillAfter(true);
		animation.setAnimationListener(new HidePanelListener(this));
		panel.startAnimation(animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared before anything else so getInstance works again whatever the result code.
		waitingForResult = false;
		if (resultCode == RESULT_OK) {
			refreshItems();

			if (data != null) {
				// EXTRA_INDEX must be a tile position 0–8 to index itemIds; the default -1 skips
				// the pop-in of the chosen icon.
				int position = data.getIntExtra("EXTRA_INDEX", -1);
				if (position != -1) {
					final int durationMs = 1000;

					View entry = findViewById(itemIds[position]);
					if (entry != null) {
						ImageView icon = (ImageView) entry
								.findViewById(R.id.ivIcon);
						if (icon != null) {
							ScaleAnimation zoomAnimation = new ScaleAnimation(
									0.0f, 1.0f, 0.0f, 1.0f,
									ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
									ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							zoomAnimation.setDuration(durationMs);
							zoomAnimation
									.setInterpolator(new OvershootInterpolator());
							icon.startAnimation(zoomAnimation);
						}
					}
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: ignore taps mid-animation, hide on a backdrop tap, ignore views
		// without a tile holder, hide when the tapped tile is already highlighted, and otherwise
		// switch.
		if (animating) {
			return;
		}

		if (v.getId() == R.id.rl_quick_select_func_root) {
			hidePanel();
			return;
		}

		if (!(v.getTag() instanceof ItemViewHolder)) {
			return;
		}

		ItemViewHolder holder = (ItemViewHolder) v.getTag();
		boolean checked = holder.checked.getVisibility() == View.VISIBLE;
		if (checked) {
			hidePanel();
			return;
		}

		// Each case passes the inverse of bindItem's table; the pulse plays only when
		// switchFunction returns true.
		switch (holder.position) {
		case 0:
			if (QuickSelectSettings.switchFunction(3)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 1:
			if (QuickSelectSettings.switchFunction(0)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 2:
			if (QuickSelectSettings.switchFunction(5)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 3:
			if (QuickSelectSettings.switchFunction(1)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 4:
			if (QuickSelectSettings.switchFunction(4)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 5:
			if (QuickSelectSettings.switchFunction(2)) {
				showToast(String.format("功能已切换为 %s", funcNames[holder.position]));
				playSwitchAnimation();
			}
			break;
		case 6:
		case 7:
		case 8:
			FunctionItem item = QuickSelectSettings.getFunctionItem(holder.position);
			// An empty custom slot opens the picker with request code 90 and its position as
			// EXTRA_INDEX. waitingForResult makes getInstance return null until onActivityResult.
			if (item == null) {
				waitingForResult = true;
				Intent intent = new Intent(this,
						SelectOtherAppActivity.class);
				intent.putExtra("EXTRA_INDEX", holder.position);
				startActivityForResult(intent, 90);
				overridePendingTransition(R.anim.activity_in_from_right, 0);
				break;
			}

			if (QuickSelectSettings.switchFunction(QuickSelectSettings
					.getModeForSlot(holder.position))) {
				String appName = null;
				try {
					appName = AppUtils.getAppLabel(this, item.packageName);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (appName == null) {
					showToast(String.format("功能已切换为 %s", "自定义"));
				} else {
					showToast(String.format("功能已切换为 %s",
							String.format("%s", appName)));
				}
				playSwitchAnimation();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_select_func);

		findViewById(R.id.rl_quick_select_func_root).setOnClickListener(this);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_in_from_top);
		findViewById(R.id.ll_quick_select_func_panel)
				.startAnimation(animation);

		instance = new WeakReference<>(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down; on key up it slides the panel away instead of finishing
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hidePanel();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The preference listener is active only between onResume and onPause; onResume's
		// refreshItems picks up changes made while paused.
		QuickSelectSettings
				.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshItems();
		QuickSelectSettings
				.registerListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any key change rebinds all nine tiles.
		refreshItems();
	}
}
