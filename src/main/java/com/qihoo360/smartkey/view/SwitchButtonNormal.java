/*
 * A two-state switch drawn from bitmaps that keeps its checked state in its own field, with the
 * thumb centre at minX when checked and maxX otherwise. Touch down shows the pressed thumb and
 * anchors the drag at the current end, each move drags the centre within those limits, and up
 * either posts a click or animates the thumb to the nearer end. startAnimation sets a signed speed
 * and runs AnimationTask. advanceAnimation, reached through the static stepAnimation, moves the
 * thumb per frame and, at an end, clears the animating flag and posts a ThumbAnimator. setChecked
 * snaps the thumb without animation and notifies both stored listeners.
 */
package com.qihoo360.smartkey.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo360.smartkey.R;

import unnamed.AnimationTask;
import unnamed.ClickRunnable;
import unnamed.ThumbAnimator;

public class SwitchButtonNormal extends CheckBox {
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private CompoundButton.OnCheckedChangeListener extraCheckedListener;

	private float downX;
	private float downY;
	private float startX;
	private int touchSlop;

	private float thumbX;
	private float thumbDrawX;
	private float thumbWidth;
	private Bitmap thumbBitmap;

	private float maxX;
	private float minX;

	private boolean targetChecked;

	private boolean animating;
	private float animX;
	private float velocity;

	private boolean notifying;
	private float flingSpeedPx;

	private final float offsetDp = 15.0f;
	private ViewParent parentView;

	private Paint paint;

	private Bitmap pressedBitmap;
	private Bitmap unpressedBitmap;
	private Bitmap frameBitmap;
	private Bitmap bottomBitmap;
	private Bitmap maskBitmap;

	private ClickRunnable clickRunnable;
	private float maskWidth;
	private float maskHeight;
	private RectF layerRect;
	private float offsetPx;
	private PorterDuffXfermode xferMode;
	private int clickTimeout;

	private final int maxAlpha = 0xff;
	private int alpha = maxAlpha;

	private boolean checked = false;

	private final float flingSpeedDp = 350;

	public SwitchButtonNormal(Context context) {
		this(context, null);
	}

	public SwitchButtonNormal(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SwitchButtonNormal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private float offsetForCenter(float center) {
		return center - thumbWidth / 2;
	}

	/**
	 * Called on ACTION_DOWN so a scrolling parent does not intercept the rest of the gesture.
	 */
	private void requestParentNoIntercept() {
		parentView = this.getParent();
		if (parentView != null) {
			parentView.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setColor(Color.WHITE);

		Resources res = context.getResources();

		// A touch counts as a click only if it is released within this many milliseconds and stays
		// inside the touch slop.
		clickTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		bottomBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_bottom_normal);
		pressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);
		unpressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_unpressed);

		frameBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_mask);

		thumbBitmap = unpressedBitmap;
		thumbWidth = pressedBitmap.getWidth();

		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();

		// Thumb centre limits: minX puts the thumb at the left edge of the mask, and maxX puts it
		// at the right edge. For a 40 px thumb on a 100 px mask, minX is 20 and maxX is 80.
		// Checked sits at minX.
		minX = thumbWidth / 2;
		maxX = maskWidth - thumbWidth / 2;
		thumbX = checked ? minX : maxX;
		thumbDrawX = offsetForCenter(thumbX);

		final float density = getResources().getDisplayMetrics().density;
		// Rounded to whole pixels: at density 1.5, 350 dp/s gives 525 px/s and 15 dp gives 23 px.
		flingSpeedPx = (int) (flingSpeedDp * density + 0.5f);
		offsetPx = (int) (offsetDp * density + 0.5f);
		// The layer covers only the mask's area, shifted down by offsetPx to match where onDraw
		// places the bitmaps.
		layerRect = new RectF(0, offsetPx, maskBitmap.getWidth(),
				maskBitmap.getHeight() + offsetPx);

		// SRC_IN keeps the bottom strip only where the mask already has pixels in the layer.
		xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	private void postAnimate(boolean willToggle) {
		// ThumbAnimator receives which end was reached: true for minX, false for maxX.
		postDelayed(new ThumbAnimator(this, willToggle), 10);
	}

	// Accessor for the animating state
	public static boolean isAnimating(SwitchButtonNormal button) {
		return button.animating;
	}

	private void endAnimation() {
		animating = false;
	}

	private void setThumbX(float position) {
		thumbX = position;
		// Keeps the draw offset in step with the centre and schedules a redraw.
		thumbDrawX = offsetForCenter(thumbX);
		invalidate();
	}

	// Advances the running animation by one frame
	public static void stepAnimation(SwitchButtonNormal button) {
		button.advanceAnimation();
	}

	private void startAnimation(boolean willToggle) {
		animating = true;
		// Negative speed moves the thumb toward minX, the checked end, and positive speed moves it
		// toward maxX. performClick passes !checked, so an unchecked switch heads for minX.
		velocity = willToggle ? -flingSpeedPx : flingSpeedPx;
		animX = thumbX;
		// Runs the first AnimationTask at once on the calling thread rather than posting it.
		new AnimationTask(this, null).run();
	}

	// Moves the thumb by one 16 ms frame and settles it at either end
	private void advanceAnimation() {
		// Example: at 700 px/s each frame moves 11.2 px, so a run from maxX 80 to minX 20 clamps
		// on the sixth step (67.2 px).
		animX += velocity * 16f / 1000;
		if (animX <= minX) {
			endAnimation();
			animX = minX;
			postAnimate(true);
		} else if (animX >= maxX) {
			endAnimation();
			animX = maxX;
			postAnimate(false);
		}
		// Applied after clamping, so the thumb never draws past either end.
		setThumbX(animX);

	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing into a layer with alpha makes the whole switch half transparent when it is
		// disabled (alpha 127), and restore composites it in one step.
		canvas.saveLayerAlpha(layerRect, alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(maskBitmap, 0, offsetPx, paint);

		paint.setXfermode(xferMode);
		// Drawn at the thumb's offset so the background strip slides with the thumb, clipped to
		// the mask shape.
		canvas.drawBitmap(bottomBitmap, thumbDrawX, offsetPx, paint);
		// Cleared so the frame and thumb draw normally over the clipped strip.
		paint.setXfermode(null);

		canvas.drawBitmap(frameBitmap, 0.0f, offsetPx, paint);
		canvas.drawBitmap(thumbBitmap, thumbDrawX, offsetPx, paint);
		
		canvas.restore();
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		// Ignores the parent's measure specs. The height leaves offsetPx of space above and below
		// the mask, so a 50 px mask with offsetPx 30 measures 110 px.
		setMeasuredDimension((int) maskWidth,
				(int) (maskHeight + 2 * offsetPx));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Distances from the last ACTION_DOWN, used only by the ACTION_UP click test.
		float dx = Math.abs(x - downX);
		float dy = Math.abs(y - downY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			requestParentNoIntercept();

			downX = x;
			downY = y;
			thumbBitmap = pressedBitmap;
			// The drag starts from the thumb's resting end, not from where the finger landed.
			startX = checked ? minX : maxX;
			break;

		case MotionEvent.ACTION_MOVE:
			float moveDuration = event.getEventTime() - event.getDownTime();

			// Follows the finger relative to the down point: from startX 80 with downX 100, a
			// finger at 70 gives 50, which is then clamped to [minX, maxX].
			thumbX = startX + event.getX() - downX;
			if (thumbX >= maxX) {
				thumbX = maxX;
			}
			if (thumbX <= minX) {
				thumbX = minX;
			}
			// True when the centre passes the midpoint toward maxX. With minX 20 and maxX 80,
			// thumbX 60 gives true, and ACTION_UP then animates with positive speed to maxX.
			targetChecked = thumbX > (minX + (maxX - minX) / 2);
			thumbDrawX = offsetForCenter(thumbX);
			break;

		case MotionEvent.ACTION_UP:
			thumbBitmap = unpressedBitmap;
			float pressDuration = event.getEventTime() - event.getDownTime();
			// Short, nearly stationary presses count as clicks; anything else is treated as a drag
			// that settles at the nearer end.
			if (dy < touchSlop && dx < touchSlop && pressDuration < clickTimeout) {
				if (clickRunnable == null) {
					clickRunnable = new ClickRunnable(this, null);
				}
				// If the runnable cannot be queued, the click is performed at once.
				if (!post(clickRunnable)) {
					performClick();
				}
			} else {
				startAnimation(!targetChecked);
			}
			break;
		default:
			break;
		}
		invalidate();
		// When the switch is disabled, returning false on ACTION_DOWN means the rest of the
		// gesture is not delivered here.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// A click always animates; the checked state is not changed here.
		startAnimation(!checked);
		return true;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value does nothing and notifies no one.
		if (this.checked != checked) {
			this.checked = checked;
			thumbX = this.checked ? minX : maxX;
			thumbDrawX = offsetForCenter(thumbX);
			invalidate();

			// Guards against re-entry: a listener that calls setChecked still changes the state,
			// but that nested change sends no callbacks.
			if (!notifying) {
				notifying = true;
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(this, this.checked);
				}
				if (extraCheckedListener != null) {
					extraCheckedListener.onCheckedChanged(this, this.checked);
				}
				notifying = false;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Stored for onDraw's layer: 255 when enabled, 127 when disabled.
		alpha = enabled ? maxAlpha : maxAlpha / 2;
		super.setEnabled(enabled);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Kept in this class only; setChecked calls it directly.
		checkedListener = listener;
	}

	@Override
	public void toggle() {
		// Toggles instantly through setChecked, with no animation.
		this.setChecked(!checked);
	}
}
