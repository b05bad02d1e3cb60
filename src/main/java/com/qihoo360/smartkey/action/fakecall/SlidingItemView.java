/*
 * Builds three child views in a given parent (an icon, a label and a hint overlay) and positions
 * them by hand for one of four slide directions. layoutViews sizes everything from drawable
 * intrinsic sizes. It also stores the direction and a parent edge, slideTarget, which slideIn,
 * slideOut and restore later use to compute their translations. slideOut moves icon and label
 * until the icon lies just past that edge and holds them there; restore brings them back either by
 * animation or by offsetting and clearing animations. The press state is stored so
 * refreshPressState can apply it again.
 */
package com.qihoo360.smartkey.action.fakecall;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class SlidingItemView {

    public final ImageView backgroundView; // 背景
    private final ImageView overlayView; // 提示
    public final TextView labelView;
    /**
     * Last value given to setPressState; restore resets it to 0.
     */
    private int pressState = 0;
    // 0: 图标在左侧, 1: 图标在右侧, 2: 图标在顶部, 其他: 图标在底部
    private int slideDirection = 4;
    /**
     * Parent edge coordinate (left, right, top or bottom as passed to layoutViews) that slideOut
     * moves the icon to and restore measures back from.
     */
    private int slideTarget;

    // 唯一构造函数
    public SlidingItemView(ViewGroup parent, int iconRes, int iconBgRes, int overlayRes) {

        backgroundView = new ImageView(parent.getContext());
        backgroundView.setBackgroundResource(iconRes);
        backgroundView.setScaleType(ScaleType.CENTER);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelView = new TextView(parent.getContext());
        labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        labelView.setBackgroundResource(iconBgRes);

        overlayView = new ImageView(parent.getContext());
        overlayView.setImageResource(overlayRes);
        overlayView.setScaleType(ScaleType.CENTER);
        overlayView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        overlayView.setVisibility(View.INVISIBLE);

        // Added first, so the overlay is drawn beneath the icon and label that are added after it.
        parent.addView(overlayView);
        parent.addView(backgroundView);
        parent.addView(labelView);

    }

    // 设置背景图标
    public void setIconResource(int res) {
        // Sets the image content only; layoutViews sizes the icon from the background drawable set
        // in the constructor.
        backgroundView.setImageResource(res);
    }

    // 设置滑动方向、进行布局
    public void layoutViews(int left, int top, int right, int bottom, int direction) {
        // Child coordinates below are relative to the parent; left, top, right and bottom only
        // supply its size and slideTarget.
        slideDirection = direction;
        // 先获取一些尺寸信息
        final Drawable sampleIcon = backgroundView.getBackground();
        final int iconWidth = sampleIcon.getIntrinsicWidth();
        final int iconHeight = sampleIcon.getIntrinsicHeight();

        final Drawable overlay = overlayView.getDrawable();
        final int overlayWidth = overlay.getIntrinsicWidth();
        final int overlayHeight = overlay.getIntrinsicHeight();

        final int parentWidth = right - left;
        final int parentHeight = bottom - top;

        // 水平方向时提示的起始位置
        final int overlayLeftStart = (int) (parentWidth * 0.3333333F) - iconWidth / 2;
        final int overlayRightStart = (int) (parentWidth * 0.6666667F) - overlayWidth + iconWidth / 2;

        // 垂直方向时图标水平居中的左右边界
        final int iconLeft = (parentWidth - iconWidth) / 2;
        final int iconRight = iconLeft + iconWidth;

        // Only 0 and 1 are horizontal; every other value, including the default 4, takes the
        // vertical branch.
        if (direction == 0 || direction == 1) {
            // Horizontal

            int overlayTop = (parentHeight - overlayHeight) / 2;
            int overlayBottom = overlayTop + overlayHeight;

            // 图标与文字垂直居中
            int backgroundTop = (parentHeight - iconHeight) / 2;
            int backgroundBottom = (parentHeight + iconHeight) / 2;

            // 图标在左侧，文字在图标左边
            if (direction == 0) {
                backgroundView.layout(0, backgroundTop, iconWidth, backgroundBottom);
                // The label is one parent-width wide and lies wholly left of the parent; right
                // gravity keeps its text next to the icon.
                labelView.layout(0 - parentWidth, backgroundTop, 0, backgroundBottom);
                labelView.setGravity(Gravity.RIGHT);
                // The overlay goes on the far side from the icon, ending half an icon past the
                // two-thirds line.
                overlayView.layout(overlayRightStart, overlayTop, overlayRightStart + overlayWidth, overlayBottom);
                slideTarget = left;
            } else { // 图标在右侧，文字在图标右边
                // Mirror of direction 0: the icon hugs the right edge and the label lies wholly to
                // the right of the parent.
                final int start = parentWidth - iconWidth;
                final int end = parentWidth;
                final int labelLeft = parentWidth;
                final int labelRight = parentWidth + parentWidth;

                // 图标位置
                backgroundView.layout(start, backgroundTop, end, backgroundBottom);
                // 文字位置
                labelView.layout(labelLeft, backgroundTop, labelRight, backgroundBottom);
                // overlay位置
                overlayView.layout(overlayLeftStart, overlayTop, overlayLeftStart + overlayWidth, overlayBottom);
                labelView.setGravity(Gravity.TOP);
                slideTarget = right;
            }

        } else {
            // Vertical
            int overlayLeft = (parentWidth - overlayWidth) / 2;
            int overlayRight = (parentWidth + overlayWidth) / 2;

            // Overlay ends half an icon below the two-thirds line; height 300, icon 60, overlay
            // 100 gives 200 + 30 - 100 = 130.
            int overlayTop = (int) (parentHeight * 0.6666667F) + iconHeight / 2 - overlayHeight;
            // Overlay starts half an icon above the one-third line; with the same sizes, 99 - 30 =
            // 69.
            int overlayBottom = (int) (parentHeight * 0.3333333F) - iconHeight / 2;

            // 图标在顶部，文字在图标上方
            if (direction == 2) {
                backgroundView.layout(iconLeft, 0, iconRight, iconHeight);
                labelView.layout(iconLeft, 0 - parentHeight, iconRight, 0);
                overlayView.layout(overlayLeft, overlayTop, overlayRight, overlayTop + overlayHeight);
                slideTarget = top;
            } else { // 图标在底部，文字在图标下方
                backgroundView.layout(iconLeft, parentHeight - iconHeight, iconRight, parentHeight);
                labelView.layout(iconLeft, parentHeight, iconRight, parentHeight + parentHeight);
                overlayView.layout(overlayLeft, overlayBottom, overlayRight, overlayBottom + overlayHeight);
                slideTarget = bottom;
            }

        }

    }

    /**
     * Runs caller-built animations on icon and label only; the overlay is left as it is.
     */
    public void startAnimations(Animation backgroundAnim, Animation labelAnim) {

        backgroundView.startAnimation(backgroundAnim);
        labelView.startAnimation(labelAnim);

    }

    /**
     * Shows icon and label; with animate, both start one icon size out on the label's side and
     * move back to their laid-out place in 250 ms. getWidth and getHeight are 0 before layout, so
     * then nothing visibly moves.
     */
    public void slideIn(boolean animate) {

        labelView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);

        if (!animate) return;

        int dx = 0;
        int dy = 0;
        boolean horizontal = slideDirection == 0 || slideDirection == 1;
        if (horizontal) {
            if (slideDirection == 0) {
                dx = backgroundView.getWidth();
            } else {
                dx = -backgroundView.getWidth();
            }
        }
        else {
            if (slideDirection == 2) {
                dy = backgroundView.getHeight();
            } else {
                dy = -backgroundView.getHeight();
            }
        }

        // 从偏移一个图标尺寸的位置移回原位
        Animation anim = new TranslateAnimation(-dx, 0, -dy, 0);
        anim.setDuration(250L);

        // One Animation instance drives both views so they move in step.
        backgroundView.startAnimation(anim);
        labelView.startAnimation(anim);

    }

    /**
     * The overlay stays INVISIBLE from construction until a call like this one shows it; the 500
     * ms fade starts fully transparent.
     */
    public void fadeInOverlay() {
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(500L);
        overlayView.startAnimation(anim);
        overlayView.setVisibility(View.VISIBLE);
    }

    public void setIconBackground(int bgResId) {
        backgroundView.setBackgroundResource(bgResId);
    }

    /**
     * Resets press state, shows icon and label and hides the overlay. dx or dy is slideTarget
     * minus the icon's near edge; getLeft and the like report the layout position, which slide
     * animations do not change.
     */
    public void restore(boolean animate) {
        setPressState(0);
        labelView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.INVISIBLE);
        int dx = 0;
        int dy = 0;
        boolean horizontal = slideDirection == 0 || slideDirection == 1;
        // 水平方向
        if (horizontal) {
            if (slideDirection == 0) {
                dx = slideTarget - backgroundView.getLeft();
            } else {
                dx = slideTarget - backgroundView.getRight();
            }
        }
        if (!horizontal) {
            if (slideDirection == 2) {
                dy = slideTarget - backgroundView.getTop();
            } else {
                dy = slideTarget - backgroundView.getBottom();
            }
        }


        if (animate) {
            Animation slideBack = new TranslateAnimation(0, dx, 0, dy);
            slideBack.setDuration(250L);
            // Without fillAfter the views snap back to their layout positions when the 250 ms run
            // ends; starting this also replaces the transform slideOut held.
            slideBack.setFillAfter(false);

            labelView.startAnimation(slideBack);
            backgroundView.startAnimation(slideBack);
        } else {
            // Without animation the views are physically offset instead, then clearAnimation drops
            // the end transform that slideOut's fillAfter kept.
            if (horizontal) {

                labelView.offsetLeftAndRight(dx);
                backgroundView.offsetLeftAndRight(dx);
            } else {

                labelView.offsetTopAndBottom(dy);
                backgroundView.offsetTopAndBottom(dy);
            }

            labelView.clearAnimation();
            backgroundView.clearAnimation();
            overlayView.clearAnimation();
        }
    }

    /**
     * Moves icon and label until the icon's far edge meets slideTarget. E.g. direction 0 with left
     * 0 and icon width 60 gives dx = 0 - 60 = -60, leaving the icon just left of the parent.
     * fillAfter holds them there while their layout position stays unchanged.
     */
    public void slideOut() {
        int dx = 0;
        int dy = 0;

        boolean horizontal = slideDirection == 0 || slideDirection == 1;
        // 水平方向
        if (horizontal) {
            if (slideDirection == 0) {
                dx = slideTarget - backgroundView.getRight();
            } else {
                dx = slideTarget - backgroundView.getLeft();
            }
        }

        if (!horizontal) {
            if (slideDirection == 2) {
                dy = slideTarget - backgroundView.getBottom();
            } else {
                dy = slideTarget - backgroundView.getTop();
            }
        }

        Animation slideOut = new TranslateAnimation(0, dx, 0, dy);
        slideOut.setDuration(250L);
        slideOut.setFillAfter(true);


        backgroundView.startAnimation(slideOut);
        labelView.startAnimation(slideOut);
        // Hidden at once, with no fade.
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the stored state again, e.g. after a new background drawable is set, since the
     * state-2 drawable state was pushed onto the old drawable.
     */
    public void refreshPressState() {
        setPressState(pressState);
    }

    public void hideOverlay() {
        overlayView.clearAnimation();
        overlayView.setVisibility(View.INVISIBLE);
    }

    public void setLabelBackground(int bgResId) {
        labelView.setBackgroundResource(bgResId);
    }

    /**
     * UNSPECIFIED specs give natural sizes; the measured-size getters below report the icon and
     * stay 0 until some measure pass has run.
     */
    public void measureViews() {
        backgroundView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        labelView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    void setLabelText(int resId) {
        labelView.setText(resId);
    }

    public int getMeasuredWidth() {
        return backgroundView.getMeasuredWidth();
    }

    /**
     * Only state 1 sets pressed. State 2 also pushes the one-element state set onto stateful
     * backgrounds, so both backgrounds must be non-null then; any other value just clears pressed.
     * The value is stored for refreshPressState.
     */
    public void setPressState(int state) {
        labelView.setPressed(state == 1);
        backgroundView.setPressed(state == 1);

        if (state == 2) {
            int[] focus = new int[]{2130772060};
            if (labelView.getBackground().isStateful()) {
                labelView.getBackground().setState(focus);
            }
            if (backgroundView.getBackground().isStateful()) {
                backgroundView.getBackground().setState(focus);
            }
        }

        pressState = state;
    }

    public int getMeasuredHeight() {
        return backgroundView.getMeasuredHeight();
    }

    public void setOverlayImage(int resId) {
        overlayView.setImageResource(resId);
    }
}
