/*
 * A menu entry with the feedback label and icon; a tap opens FeedbackActivity by class name.
 */
package com.dalrivo.platform.menu;

import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.R;

/**
 * Opens the feedback conversation.
 */
public class FourthMenuItem extends ActionMenuItem {

	public FourthMenuItem(HomeActivity activity) {
		super(activity);
	}

	@Override
	public int getLabel() {
		return R.string.menu_item_label_feedback;
	}

	@Override
	public int getIcon() {
		return R.drawable.menu_item_feedback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Resolved only on tap; a missing or undeclared activity surfaces then as an exception
		// from startActivity.
		open("com.dalrivo.platform.FeedbackActivity");
	}
}
