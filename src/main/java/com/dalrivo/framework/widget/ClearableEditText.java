/*
 * Lets a text field empty itself when a touch is released over its right compound drawable; every
 * other touch goes through the normal EditText handling.
 */
package com.dalrivo.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field whose right-hand drawable, when touched, clears the text.
 */
public class ClearableEditText extends EditText {

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right-hand drawable; null means no clear icon is set, so every touch
		// falls through.
		Drawable clear = getCompoundDrawables()[2];
		// Hit zone runs from width minus right padding minus icon width to the edge, e.g. 400 - 16
		// - 48 = 336 up to 400.
		if (clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
