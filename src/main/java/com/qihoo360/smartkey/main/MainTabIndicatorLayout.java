/*
 * Horizontal tab strip that reports width changes to a listener and insets its second child from
 * both sides by an amount derived from the per-tab width.
 */
package com.qihoo360.smartkey.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.OnSizeChangedListener;

public class MainTabIndicatorLayout extends LinearLayout {

	private OnSizeChangedListener sizeChangedListener;

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	private int tabCount;

	private int lastWidth;

	public void setTabCount(int count) {
		tabCount = count;
	}

	public MainTabIndicatorLayout(Context context) {
		super(context);
	}

	public MainTabIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Notifies only when the width differs from the last reported one, so repeated layouts at
		// the same size do not reschedule setup.
		if (changed && getWidth() != lastWidth && sizeChangedListener != null) {
			lastWidth = getWidth();
			sizeChangedListener.onIndicatorSizeChanged();
		}

		if (getChildCount() > 1) {
			View child1 = getChildAt(0);
			View child2 = getChildAt(1);

			if (child1.getVisibility() == View.VISIBLE
					&& child2.getVisibility() == View.VISIBLE) {
				// With width 1080, 2 tabs and a first child 200 px wide, the offset is (540 - 200)
				// * 0.5 = 170, so the second child shrinks by 170 px on each side.
				int offset = (int) ((getMeasuredWidth() / tabCount - child1
						.getMeasuredWidth()) * 0.5f);

				child2.layout(child2.getLeft() + offset, child2.getTop(), child2.getRight()
						- offset, child2.getBottom());
			}
		}
	}
}
