/*
 * Base for the tutorial pages. Subclasses supply the ids of a banner and a description inside
 * their layout. onEnterPage makes both visible and fades them in over 300 ms from transparent to
 * opaque, and onLeavePage hides them again.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * One page of the tutorial: its banner and description fade in when the page is entered and hide
 * when it is left.
 */
public abstract class TutorialPage extends FrameLayout {

    public TutorialPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract int getTutorialBannerId();

    public abstract int getTutorialDescriptionId();

    public void onEnterPage() {
        // Both ids must exist in this page; otherwise findViewById gives null and the loop throws.
        for (int id : new int[] { getTutorialBannerId(), getTutorialDescriptionId() }) {
            View view = findViewById(id);
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            // The view is made visible before the animation starts so the fade is seen. Because a
            // fresh animation is created each time, a repeat entry restarts the fade from 0.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fadeIn);
        }
    }

    public void onLeavePage() {
        // INVISIBLE rather than GONE keeps the views' space, so the page layout does not shift
        // while they are hidden.
        findViewById(getTutorialBannerId()).setVisibility(View.INVISIBLE);
        findViewById(getTutorialDescriptionId()).setVisibility(View.INVISIBLE);
    }
}
