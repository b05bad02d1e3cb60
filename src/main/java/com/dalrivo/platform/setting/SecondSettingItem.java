/*
 * Binds the pocket-mode row to SmartKey. isChecked reads the state from SmartKey on every call,
 * and a tap writes the switch's new state straight back, so the row itself holds nothing.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The pocket-mode switch: long presses are ignored while the phone is in a pocket.
 */
public class SecondSettingItem extends SettingItem {

	public SecondSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_pocket;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_pocket_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_pocket_desc;
	}

	@Override
	public boolean isChecked() {
		// Read fresh on each call rather than cached, so the row shows whatever SmartKey currently
		// holds.
		return SmartKey.isPocketModeOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// checked is the state the tap left the switch in, as SwitchView reports it.
		SmartKey.setPocketModeSwitch(checked);
	}
}
