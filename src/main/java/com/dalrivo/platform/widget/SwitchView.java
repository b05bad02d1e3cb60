/*
 * A CompoundButton that, after the base click handling toggles its checked state, passes the
 * resulting state to a single registered listener. The settings rows act as that listener and
 * write the state to their switch.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The on/off switch of a settings row: a tap flips it and tells its listener the new state.
 */
public class SwitchView extends CompoundButton {

	/** Told the new state after each tap on the switch. */
	public interface OnClickSwitchListener {
		void onClickSwitch(SwitchView view, boolean checked);
	}

	private OnClickSwitchListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickSwitchListener(OnClickSwitchListener listener) {
		// Only one listener is kept: a new one replaces the old, and null stops the reports.
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The base click toggles the state first, so isChecked below already gives the new value.
		// The listener is told even when no click handler took the click.
		boolean handled = super.performClick();
		if (listener != null) {
			listener.onClickSwitch(this, isChecked());
		}
		return handled;
	}
}
