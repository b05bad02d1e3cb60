/*
 * A settings row whose icon, label and description come from resources; its switch shows and
 * writes SmartKey's keep-awake flag.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The keep-awake switch: the key keeps working with the screen off.
 */
public class FirstSettingItem extends SettingItem {

	public FirstSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_keep_awake;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_keep_awake_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_keep_awake_desc;
	}

	@Override
	public boolean isChecked() {
		// Read on each call, so the switch shows the stored value and not a cached copy.
		return SmartKey.isKeepAwakeSwitchOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// Stores the checked value that the switch reports.
		SmartKey.setKeepAwakeSwitch(checked);
	}
}
