/*
 * ViewPager that can ignore touches for the rest of a gesture while touchBlocked is set; the flag
 * is cleared at each new gesture's ACTION_DOWN.
 */
package com.qihoo360.smartkey.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

	private boolean touchBlocked;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchBlocked = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While blocked, the pager neither intercepts nor consumes events, leaving them to its
		// children.
		if (touchBlocked) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchBlocked) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
