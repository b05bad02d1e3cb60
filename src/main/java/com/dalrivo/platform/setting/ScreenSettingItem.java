/*
 * Describes a settings row that has an icon, label and description but no switch. hasSwitch
 * returns false, isChecked always reports off, and onClickSwitch does nothing, so the row keeps no
 * state.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The row without a switch that opens the screen-off settings (TouchSettingActivity).
 */
public class ScreenSettingItem extends SettingItem {

	public ScreenSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_screen;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_screen_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_screen_desc;
	}

	@Override
	public boolean hasSwitch() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
	}
}
