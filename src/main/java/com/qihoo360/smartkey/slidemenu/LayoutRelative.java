/*
 * A RelativeLayout that feeds every incoming touch to a GestureDetector built with a listener
 * wrapping this layout, and uses the detector's answer to decide whether to take the gesture away
 * from its children. Static accessors give that listener the moved flag and the scroll listener.
 * On ACTION_UP with the flag still false, the scroll listener gets onTapUp.
 */
package com.qihoo360.smartkey.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.GestureListener;
import unnamed.ScrollListener;

public class LayoutRelative extends RelativeLayout {

	public LayoutRelative(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LayoutRelative(Context context) {
		this(context, null);
	}

	public LayoutRelative(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean mMoved = false;
	private boolean mIntercept = false;
	private ScrollListener scrollListener = null;

	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureListener(this));

	// Accessors for the gesture listener
	public static boolean isMoved(LayoutRelative relative) {
		return relative.mMoved;
	}

	public static boolean setMoved(LayoutRelative relative, boolean moved) {
		relative.mMoved = moved;
		return moved;
	}

	public static ScrollListener getScrollListener(LayoutRelative relative) {
		return relative.scrollListener;
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stored before super.dispatchTouchEvent because the ViewGroup calls onInterceptTouchEvent
		// from inside it, so interception for each event follows that same event's detector
		// result.
		mIntercept = mGestureDetector.onTouchEvent(ev);
		if (MotionEvent.ACTION_UP == ev.getAction()) {
			if (!mMoved && scrollListener != null) {
				scrollListener.onTapUp();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		return mIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs inside super.dispatchTouchEvent, so for an ACTION_UP handled here the tap check
		// above has already read the old flag.
		mMoved = false;
		return super.onTouchEvent(event);
	}
}
