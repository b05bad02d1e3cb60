/*
 * A menu entry with the plugins label and icon; a tap opens PluginListActivity, in the actiontab
 * package, by class name.
 */
package com.dalrivo.platform.menu;

import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.R;

/**
 * Opens the plugin list.
 */
public class ThirdMenuItem extends ActionMenuItem {

	public ThirdMenuItem(HomeActivity activity) {
		super(activity);
	}

	@Override
	public int getLabel() {
		return R.string.menu_item_label_plugins;
	}

	@Override
	public int getIcon() {
		return R.drawable.menu_item_plugins;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This screen lives in the actiontab package, unlike the other menu targets, so the full
		// name must say so.
		open("com.dalrivo.platform.actiontab.PluginListActivity");
	}
}
