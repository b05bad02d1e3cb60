/*
 * Sets up a focusable PopupWindow sized to its content that closes on an outside touch. It also
 * measures that content unconstrained, so callers can learn the bubble's size and place it before
 * showing it.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A bubble of help text pointing at a view; a touch outside closes it.
 */
public class HelpBubble extends PopupWindow {

	public HelpBubble(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public int getBubbleWidth() {
		return measure().getMeasuredWidth();
	}

	public int getBubbleHeight() {
		return measure().getMeasuredHeight();
	}

	/**
	 * Measures again on every call, so sizes follow the current content. A content view must be
	 * set first, or content is null and measure throws.
	 */
	private View measure() {
		View content = getContentView();
		// UNSPECIFIED in both directions lets the content take its natural size, unbounded by any
		// parent.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return content;
	}
}
