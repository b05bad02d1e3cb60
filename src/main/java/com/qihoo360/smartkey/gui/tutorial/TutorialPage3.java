/*
 * The third tutorial page. It inflates its own layout into this frame and points the base class's
 * fade-in and hide steps at that layout's banner and description.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.smartkey.R;

public class TutorialPage3 extends TutorialPage {

    public TutorialPage3(Context context) {
        this(context, null);
    }

    public TutorialPage3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialPage3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated with no parent and then added as this frame's child, so the base class's
        // findViewById finds the banner and description ids inside it.
        final View pageView = inflate(context, R.layout.tutorial_page3, null);
        addView(pageView);
    }

    @Override
    public int getTutorialBannerId() {
        // Must be an id inside tutorial_page3, or onEnterPage throws.
        return R.id.tutorial_page_banner_3;
    }

    @Override
    public int getTutorialDescriptionId() {
        return R.id.tutorial_page_desc_3;
    }
}
