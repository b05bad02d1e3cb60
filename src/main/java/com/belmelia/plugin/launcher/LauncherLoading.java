/*
 * Shows an icon that spins without pause. The two-argument constructor inflates the layout into
 * this view, finds the icon, loads the rotation and starts it. setVisibility then stops and
 * restarts that same animation object. It leaves the icon alone when those fields were never set.
 */
package com.belmelia.plugin.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Spinning loading indicator. The spin starts only when the view is built from XML, because the
 * one-argument constructor inflates nothing.
 */
public class LauncherLoading extends LinearLayout {

    /**
     * Stays null after the one-argument constructor, so setVisibility skips all animation work.
     */
    private ImageView loadingIcon;
    private Animation spinAnimation;

    public LauncherLoading(Context context) {
        super(context);
    }

    public LauncherLoading(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children here and returns this view, so the
        // lookup below searches this layout.
        View view = inflater.inflate(R.layout.action_launcher_loading, this);

        loadingIcon = (ImageView)view.findViewById(R.id.action_launcher_loading);
        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.action_launcher_rotate);
        
        // Keeps the rotation speed constant, with no easing at each turn.
        LinearInterpolator lin = new LinearInterpolator();
        spinAnimation.setInterpolator(lin);
        if (spinAnimation != null) {
            loadingIcon.startAnimation(spinAnimation);
        }
    }


    /**
     * Every visibility change clears a started spin; a change to visible starts it again.
     */
    @Override
    public void setVisibility(int visibility) {
        if (spinAnimation != null && loadingIcon != null) {
            if (spinAnimation.hasStarted()) {
                loadingIcon.clearAnimation();
            }
            if (visibility == VISIBLE) {
                loadingIcon.startAnimation(spinAnimation);
            }
        }
        super.setVisibility(visibility);
    }
}
