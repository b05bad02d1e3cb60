/*
 * Base class for home menu entries. Subclasses give label and icon resources and a click action,
 * and the held HomeActivity serves text lookups and screen launches.
 */
package com.dalrivo.platform.menu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.platform.HomeActivity;

/**
 * An entry of the home screen's overflow menu.
 */
public abstract class ActionMenuItem {
	protected final HomeActivity activity;

	public ActionMenuItem(HomeActivity activity) {
		this.activity = activity;
	}

	public abstract int getLabel();

	public abstract int getIcon();

	/**
	 * Defaults to the fixed label; a subclass overrides it to choose its text from current state.
	 */
	public CharSequence getDynamicLabel() {
		return activity.getText(getLabel());
	}

	public boolean hasNewFeature() {
		return false;
	}

	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	/** Opens one of the app's screens, named by class. */
	protected void open(String className) {
		// Resolved inside the activity's own package from a string, so a wrong name fails only
		// when the item is tapped.
		activity.startActivity(new Intent().setClassName(activity, className));
	}
}
