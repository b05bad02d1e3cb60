/*
 * Runs a four-page swipeable tutorial with a row of page indicator dots. The pages are built once,
 * by reflection, inside the adapter's constructor, and each adds one indicator view to a container
 * that onCreate must empty first. onPageSelected is the single place that syncs the pager, the
 * selected dot and the pages' enter/leave hooks. onResume calls it with the saved index so the
 * visible page always gets its enter hook. The selected index survives recreation through the
 * instance-state bundle. The activity also registers with the gesture recognizer for its whole
 * lifetime, with empty callbacks.
 */
package com.qihoo360.smartkey.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage1;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage2;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage3;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage4;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureListener;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.platform.GuideActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends GuideActivity implements ViewPager.OnPageChangeListener, GestureListener {

    /**
     * Holds one indicator view per page, in page order, so child i is the dot for page i.
     */
    private ViewGroup pageIndicatorContainer;

    /**
     * Page order follows this array, and each class is instantiated through a public constructor
     * taking only a Context.
     */
    private static final Class<?>[] PAGE_CLASSES = {TutorialPage1.class, TutorialPage2.class,
            TutorialPage3.class, TutorialPage4.class};

    private ViewPager viewPager;
    /**
     * Last selected page index. It is saved and restored with instance state and re-applied in
     * onResume.
     */
    private int selectedIndex;

    private final class TutorialPageAdapter extends PagerAdapter {

        /**
         * Built once in the constructor and reused for the adapter's lifetime. onPageSelected also
         * reads it directly.
         */
        private final List<TutorialPage> tutorialPages = new ArrayList<TutorialPage>();

        public TutorialPageAdapter() {
            for (int i = 0; i < PAGE_CLASSES.length; i++) {
                // Inflating with the container as root attaches the new dot, so getChildAt(i) is
                // the one just added; this relies on onCreate having emptied the container.
                View.inflate(TutorialActivity.this, R.layout.tutorial_page_indicator,
                        pageIndicatorContainer);
                View v = pageIndicatorContainer.getChildAt(i);

                try {
                    Class<?> clazz = PAGE_CLASSES[i];
                    // If the class lacks a public (Context) constructor, the exception is only
                    // printed and that page is left out.
                    final Constructor<?> ctor = clazz.getConstructor(Context.class);
                    TutorialPage page = (TutorialPage) ctor.newInstance(TutorialActivity.this);
                    tutorialPages.add(page);

                    v.setBackgroundResource(R.drawable.tutorial_page_indicator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TutorialPage page = tutorialPages.get(position);
            // Pages are reused, so a page that is still attached is not added a second time.
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching here lets a later instantiateItem attach the same page again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tutorialPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_tutorial);
        super.setActionBarVisible(false);

        // getInstance may return null, so registration is conditional. onDestroy removes the
        // listener the same way.
        final GestureRecognizer recognizer = GestureRecognizer.getInstance();
        if (recognizer != null) {
            recognizer.addListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.activity_tutorial_pager);
        viewPager.removeAllViews();
        // Must be found and cleared before the adapter is created, because the adapter constructor
        // inflates the dots into it.
        pageIndicatorContainer = (ViewGroup) findViewById(R.id.activity_tutorial_page_indicator);
        pageIndicatorContainer.removeAllViews();

        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new TutorialPageAdapter());
    }

    @Override
    protected void onResume() {
        // selectedIndex is 0 on first launch, or the restored value, since onRestoreInstanceState
        // runs before onResume. The call below therefore enters that page even though no swipe
        // happened.
        super.onResume();
        MobclickAgent.onResume(this);
        // force page enter
        onPageSelected(selectedIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final GestureRecognizer recognizer = GestureRecognizer.getInstance();
        if (recognizer != null) {
            recognizer.removeListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // A no-op when the pager itself reports the selection; from onResume it moves the pager to
        // the saved page.
        viewPager.setCurrentItem(index, true);
        selectedIndex = index;

        // Only the dot whose position equals index is selected. For index 2, dot 2 is selected and
        // dots 0, 1 and 3 are not.
        for (int i = 0, n = pageIndicatorContainer.getChildCount(); i < n; i++) {
            View v = pageIndicatorContainer.getChildAt(i);
            v.setSelected(i == index);
        }

        // Assumes the adapter set in onCreate. Every page except the selected one gets
        // onLeavePage, so a page's enter and leave hooks may run repeatedly.
        final TutorialPageAdapter adapter = (TutorialPageAdapter) viewPager.getAdapter();
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            TutorialPage page = adapter.tutorialPages.get(i);
            if (i == index) {
                page.onEnterPage();
            } else {
                page.onLeavePage();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to page 0 if the key is absent; the key must match the one written in
        // onSaveInstanceState.
        selectedIndex = savedInstanceState.getInt("selected-index", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("selected-index", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onGestureStarted(Gesture g) {
    }

    @Override
    public void onGestureEnded(Gesture g) {
    }
}
