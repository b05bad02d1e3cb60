/*
 * Binds a settings row to SmartKey's vibrator switch. isChecked asks SmartKey on each call, and a
 * tap passes the switch's new state to setVibratorSwitch, so the row holds no state of its own.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The vibrator switch: feedback when a gesture is recognized.
 */
public class SoundSettingItem extends SettingItem {

	public SoundSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_sound;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_sound_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_sound_desc;
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isVibratorSwitchOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// checked is the value after the tap, since SwitchView reports it once the base click
		// handling has flipped it.
		SmartKey.setVibratorSwitch(checked);
	}
}
