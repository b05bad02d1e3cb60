/*
 * A settings row whose icon, label and description come from resources; its switch shows and
 * writes SmartKey's fast-mode flag.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The fast-mode switch.
 */
public class GestureSettingItem extends SettingItem {

	public GestureSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_gesture;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_gesture_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_gesture_desc;
	}

	@Override
	public boolean isChecked() {
		// Read on each call, so the switch shows the stored value and not a cached copy.
		return SmartKey.isFastModeOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// Stores the checked value that the switch reports.
		SmartKey.setFastModeSwitch(checked);
	}
}
