/*
 * Sets up a PopupWindow that wraps its content's height, takes focus and closes when touched
 * outside.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The home screen's overflow menu, dropped below the overflow button; a touch outside closes it.
 */
public class ActionMenuPopup extends PopupWindow {

	public ActionMenuPopup(Context context) {
		super(context);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets outside touches dismiss the popup. Transparency
		// leaves the content's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
