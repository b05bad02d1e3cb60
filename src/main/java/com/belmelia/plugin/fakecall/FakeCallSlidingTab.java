/*
 * A custom ViewGroup that lays out two handles and turns touches into grab and trigger callbacks.
 * The down event picks a handle and remembers it in current and other; moves drag it and fire the
 * trigger past the threshold; up or cancel puts both back. A listener must be set before touches
 * arrive, because every path that takes a handle calls it.
 */
package com.belmelia.plugin.fakecall;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.smartkey.action.fakecall.SlidingItemView;

/**
 * The ringing screen's slider: a handle at the left (answer) and one at the right (decline). A
 * handle grabbed and dragged past two thirds of the width toward the other side triggers;
 * let go earlier, it springs back.
 */
public class FakeCallSlidingTab extends ViewGroup {

	/** Told when a handle is grabbed or let go (0 none, 1 left, 2 right) and when one triggers. */
	public interface OnTriggerListener {
		void onTrigger(View v, int whichHandle);

		void onGrabbedStateChange(View v, int grabbedState);
	}

	private final SlidingItemView left;
	private final SlidingItemView right;
	/**
	 * Reused by grab for both hit tests, so no rectangle is allocated per touch.
	 */
	private final Rect hit = new Rect();
	private OnTriggerListener listener;
	/**
	 * Non-null only between a successful grab and the trigger, release or cancel. Later events are
	 * ignored while it is null.
	 */
	private SlidingItemView current;
	private SlidingItemView other;

	public FakeCallSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		left = new SlidingItemView(this, 0, 0, 0);
		right = new SlidingItemView(this, 0, 0, 0);
	}

	public void setLeftTabResources(int icon, int target, int bar, int tab) {
		setResources(left, icon, target, bar, tab);
	}

	public void setRightTabResources(int icon, int target, int bar, int tab) {
		setResources(right, icon, target, bar, tab);
	}

	private void setResources(SlidingItemView handle, int icon, int target, int bar, int tab) {
		handle.setIconResource(icon);
		handle.setOverlayImage(target);
		handle.setLabelBackground(bar);
		handle.setIconBackground(tab);
		requestLayout();
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		left.measureViews();
		right.measureViews();
		// The width is at least the two handles side by side, even if the parent offers less.
		int width = Math.max(MeasureSpec.getSize(widthMeasureSpec), left.getMeasuredWidth() + right.getMeasuredWidth());
		setMeasuredDimension(width, Math.max(left.getMeasuredHeight(), right.getMeasuredHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The last argument selects the side: 0 for the left handle, 1 for the right.
		left.layoutViews(l, t, r, b, 0);
		right.layoutViews(l, t, r, b, 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning false when neither handle is hit means the view does not take the gesture,
			// so later events of that touch do not reach it.
			return grab(event.getX(), event.getY());
		}
		if (current == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves the handle so its centre follows the finger: with left 10 and width 100 the
			// centre is at 60, so a finger at 200 gives dx 140.
			int dx = (int) event.getX() - current.backgroundView.getLeft() - current.backgroundView.getWidth() / 2;
			current.backgroundView.offsetLeftAndRight(dx);
			current.labelView.offsetLeftAndRight(dx);
			invalidate();
			// With width 900, the left handle triggers past x 600 and the right one below x 300.
			boolean reached = current == left ? event.getX() > getWidth() * 2 / 3f : event.getX() < getWidth() / 3f;
			if (reached) {
				int which = current == left ? 1 : 2;
				// Cleared before the callbacks so the moves that follow are ignored until the next
				// down. The dragged handle stays where it was released.
				current = null;
				listener.onTrigger(this, which);
				listener.onGrabbedStateChange(this, 0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// On release short of the threshold, or on cancel, the hidden handle returns and the
			// dragged one is restored.
			other.slideIn(true);
			current.restore(false);
			current = null;
			listener.onGrabbedStateChange(this, 0);
		}
		return true;
	}

	/** Takes the handle under (x, y), if any: the other one slides away and the target shows. */
	private boolean grab(float x, float y) {
		left.backgroundView.getHitRect(hit);
		boolean leftHit = hit.contains((int) x, (int) y);
		right.backgroundView.getHitRect(hit);
		// The left handle is tested first, so where the two rectangles overlap the left one wins.
		if (!leftHit && !hit.contains((int) x, (int) y)) {
			return false;
		}
		current = leftHit ? left : right;
		other = leftHit ? right : left;
		current.setPressState(1);
		current.fadeInOverlay();
		other.slideOut();
		listener.onGrabbedStateChange(this, leftHit ? 1 : 2);
		return true;
	}
}
