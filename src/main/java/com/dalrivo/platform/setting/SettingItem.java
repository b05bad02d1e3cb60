/*
 * Sets the contract each settings row fills in: resource ids for icon, label and description, and
 * the state the switch should show. It also inherits onClickSwitch from SwitchView's listener,
 * which receives the state a tap leaves the switch in.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.platform.widget.SwitchView;

/**
 * One row of a settings list: icon, label, description and, for most rows, a switch whose taps
 * write the SmartKey switch the label names.
 */
public abstract class SettingItem implements SwitchView.OnClickSwitchListener {
	/** The rows read and write the SmartKey switches, which need no context. */
	public SettingItem(Context context) {
	}

	public abstract int getIconResId();

	public abstract int getLabelResId();

	/** 0 when the row has no second line. */
	public abstract int getDescriptionResId();

	/**
	 * The subclasses here answer by asking SmartKey on every call.
	 */
	public abstract boolean isChecked();

	/**
	 * Rows have a switch unless they override this; ScreenSettingItem returns false.
	 */
	public boolean hasSwitch() {
		return true;
	}

	/** Whether the row carries the new-feature badge. */
	public boolean isNew() {
		return false;
	}
}
