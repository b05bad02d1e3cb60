/*
 * A settings row whose icon, label and description come from resources; its switch shows and
 * writes SmartKey's notification flag, not a headset flag.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The notification switch: SmartKey in the notification bar while it listens to the headset.
 */
public class HeadsetSettingItem extends SettingItem {

	public HeadsetSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_headset;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_headset_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_headset_desc;
	}

	@Override
	public boolean isChecked() {
		// Read on each call, so the switch shows the stored value and not a cached copy.
		return SmartKey.isNotificationSwitchOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// Stores the checked value that the switch reports.
		SmartKey.setNotificationSwitch(checked);
	}
}
