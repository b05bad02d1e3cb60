/*
 * Binds a settings row to SmartKey's proximity-sensor switch. isChecked asks SmartKey on each
 * call, and a tap passes the new state to setProximitySensorSwitch, so the row holds no state of
 * its own.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

/**
 * The proximity-sensor switch.
 */
public class VoiceSettingItem extends SettingItem {

	public VoiceSettingItem(Context context) {
		super(context);
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_setting_voice;
	}

	@Override
	public int getLabelResId() {
		return R.string.setting_voice_label;
	}

	@Override
	public int getDescriptionResId() {
		return R.string.setting_voice_desc;
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isProximitySensorOn();
	}

	@Override
	public void onClickSwitch(SwitchView view, boolean checked) {
		// checked is the state the switch shows after the tap.
		SmartKey.setProximitySensorSwitch(checked);
	}
}
