/*
 * Draws a horizontal zoom slider: a zoom-out icon, a bar, a zoom-in icon and a draggable slider,
 * with the icons swapped when the orientation is 90. onSizeChanged computes the geometry that
 * getSliderPosition and onLayout share. Touches turn an x coordinate into a slider offset and pass
 * the matching fraction of the bar to performZoom. setZoomIndex sets mSliderPosition to -1, which
 * makes onLayout place the slider from the zoom index instead of the last drag.
 */
package com.qihoo360.smartkey.cameranormal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.cameranormal.Util;

public class ZoomControlBar extends ZoomControl {
    
    @SuppressWarnings("unused")
    private static final String TAG = "ZoomControlBar";
    
    /**
     * Background bar laid out between the two icons; it shares the activated state with this
     * control.
     */
    private View mBar;
    /**
     * Stays false after ACTION_DOWN until the finger has moved more than THRESHOLD_FIRST_MOVE from
     * the current slider position.
     */
    private boolean mStartChanging;
    private int mWidth;
    private int mSliderLength;
    /**
     * Slider offset in pixels along the bar, from 0 to mSliderLength, or -1 when it must be
     * derived from mZoomIndex.
     */
    private int mSliderPosition = 0;
    private int mTotalIconWidth;
    private int mIconWidth;
    private static final int THRESHOLD_FIRST_MOVE = Util.dpToPixel(10);
    private static final int ICON_SPACING = Util.dpToPixel(12);
    
    public ZoomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBar = new View(context);
        mBar.setBackgroundResource(R.drawable.zoom_slider_bar);
        addView(mBar);
    }
    
    /**
     * Converts a touch x to an offset along the bar, clamped to [0, mSliderLength]. Example with
     * mWidth 300 and mTotalIconWidth 52: x = 100 gives 48, but with orientation 90 it gives 300 -
     * 52 - 100 = 148, because the bar then runs right to left.
     */
    private int getSliderPosition(int x) {
        int position;
        if (mOrientation == 90) {
            position = mWidth - mTotalIconWidth - x;
        } else {
            position = x - mTotalIconWidth;
        }
        if (position < 0) {
            position = 0;
        }
        if (position > mSliderLength) {
            position = mSliderLength;
        }
        return position;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are ignored until onSizeChanged has supplied a width.
        if (!isEnabled() || mWidth == 0) {
            return false;
        }
        int x, delta;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setActivated(true);
                mStartChanging = false;
            // ACTION_DOWN falls through on purpose, so the first touch is also tested as a move.
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                int sliderPosition = getSliderPosition(x);
                if (!mStartChanging) {
                    delta = mSliderPosition - sliderPosition;
                    // A tap or small drag within the threshold of the current position leaves the
                    // zoom unchanged.
                    if (delta > THRESHOLD_FIRST_MOVE
                            || delta < -THRESHOLD_FIRST_MOVE) {
                        mStartChanging = true;
                    }
                }
                if (mStartChanging) {
                    // The zoom is passed as a fraction from 0.0 to 1.0 of the bar length.
                    performZoom(1.0 * sliderPosition / mSliderLength);
                    mSliderPosition = sliderPosition;
                }
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setActivated(false);
                closeZoomControl();
                return true;
        }
        return true;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed until a zoom range exists.
        if (mZoomMax == 0) {
            return;
        }
        int iconHeight = b - t;
        mBar.layout(mTotalIconWidth, 0, mWidth - mTotalIconWidth, iconHeight);
        
        int position;
        if (mSliderPosition != -1) {
            position = mSliderPosition;
        } else {
            // Maps the zoom index onto the bar. For example, a length of 196 with index 3 of max 6
            // gives offset 98.
            position = (int) (1.0 * mSliderLength * mZoomIndex / mZoomMax);
        }
        int center;
        if (mOrientation == 90) {
            mZoomIn.layout(0, 0, mIconWidth, iconHeight);
            mZoomOut.layout(mWidth - mIconWidth, 0, mWidth, iconHeight);
            // With orientation 90 the offset is measured leftward from the right end of the bar.
            center = mBar.getRight() - position;
        } else {
            mZoomOut.layout(0, 0, mIconWidth, iconHeight);
            mZoomIn.layout(mWidth - mIconWidth, 0, mWidth, iconHeight);
            center = mBar.getLeft() + position;
        }
        int sliderWidth = mZoomSlider.getMeasuredWidth();
        mZoomSlider.layout(center - sliderWidth / 2, 0, center + sliderWidth / 2, iconHeight);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        mWidth = w;
        // Both icons are assumed to be as wide as the zoom-in icon.
        mIconWidth = mZoomIn.getMeasuredWidth();
        mTotalIconWidth = mIconWidth + ICON_SPACING;
        // For example, a width of 300 with a 40-pixel icon and 12-pixel spacing leaves 300 - 2 *
        // 52 = 196 for the slider.
        mSliderLength = mWidth - mTotalIconWidth * 2;
    }
    
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        mBar.setActivated(activated);
    }
    
    @Override
    public void setOrientation(int orientation) {
        // Entering or leaving orientation 90 swaps the icon sides and reverses the bar direction,
        // so a new layout is needed.
        if (orientation == 90 || mOrientation == 90) {
            requestLayout();
        }
        super.setOrientation(orientation);
    }
    
    @Override
    public void setZoomIndex(int index) {
        super.setZoomIndex(index);
        mSliderPosition = -1;
        requestLayout();
    }
}
