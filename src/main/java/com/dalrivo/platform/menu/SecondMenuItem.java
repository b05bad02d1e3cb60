/*
 * A toggle entry: its shown label is worked out from the current switch state each time it is
 * asked for, and a click flips that state.
 */
package com.dalrivo.platform.menu;

import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.R;

/**
 * Switches SmartKey off when it is on, and on when it is off; its label says which.
 */
public class SecondMenuItem extends ActionMenuItem {

	public SecondMenuItem(HomeActivity activity) {
		super(activity);
	}

	@Override
	public int getLabel() {
		// The fixed label; getDynamicLabel below does not use it.
		return R.string.menu_item_label_switch;
	}

	@Override
	public CharSequence getDynamicLabel() {
		// The text names what a tap would do, e.g. switch on gives the switch-off label.
		return activity.getText(SmartKey.isSwitchOn() ? R.string.menu_item_label_switch_off : R.string.menu_item_label_switch_on);
	}

	@Override
	public int getIcon() {
		return R.drawable.menu_item_switch;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the flag and then writes its opposite; the label changes only when the menu asks
		// getDynamicLabel again.
		SmartKey.setSwitchOn(!SmartKey.isSwitchOn());
	}
}
