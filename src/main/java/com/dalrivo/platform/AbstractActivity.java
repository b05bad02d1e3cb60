/*
 * Base activity that wraps every screen in a skeleton with a custom action bar above a body
 * FrameLayout. onCreate inflates the skeleton, finds its views, and fills the title and home icon
 * from the manifest labels and icons. It then inserts the subclass's action buttons. The
 * setContentView and setTitle overrides route subclass content into that skeleton instead of the
 * window. setHomeAndUpListener and setOverflowListener switch their areas between shown and
 * clickable, and hidden and inert. Every view field is assigned in onCreate, so the other methods
 * work only after it has run.
 */
package com.dalrivo.platform;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity抽象类
 * 
 */
public abstract class AbstractActivity extends FragmentActivity {

    /**
     * Skeleton views looked up once in onCreate; each stays null until then.
     */
    private ViewGroup           actionBarView;          // action bar
    private ImageView           upView;                 // arrow up
    private ImageView           homeView;               // the home icon
    private ViewGroup           homeAndUpView;          // home view group
    private TextView            titleView;
    private ViewGroup           actionButtonsView;
    private ViewGroup           overflowView;
    private ImageView           overflowButton;
    private FrameLayout         bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * Activity 的 onCreate 事件回调
         */
        super.onCreate(savedInstanceState);
        // Uses Activity's own setContentView for the skeleton; the overrides below put content
        // into bodyView, so subclasses may call them only after this onCreate.
        super.setContentView(R.layout.activity_skeleton);
        // initialize the views
        this.actionBarView = (ViewGroup) this
                .findViewById(R.id.activity_action_bar);
        this.upView = (ImageView) this
                .findViewById(R.id.activity_action_bar_up);
        this.homeView = (ImageView) this
                .findViewById(R.id.activity_action_bar_home);
        this.homeAndUpView = (ViewGroup) this
                .findViewById(R.id.activity_action_bar_home_and_up);
        this.titleView = (TextView) this
                .findViewById(R.id.activity_action_bar_title);
        this.actionButtonsView = (ViewGroup) this
                .findViewById(R.id.activity_action_bar_action_buttons);
        this.overflowView = (ViewGroup) this
                .findViewById(R.id.activity_action_bar_overflow);
        this.overflowButton = (ImageView) this
                .findViewById(R.id.activity_action_bar_overflow_button);
        this.bodyView = (FrameLayout) this.findViewById(R.id.activity_body);

        // set defaults
        PackageManager pm = this.getPackageManager();
        String packageName = this.getPackageName();
        try {
            ActivityInfo actInfo = pm
                    .getActivityInfo(this.getComponentName(), 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // Activity label wins over the application label; if both are 0, setTitle(int)
            // swallows the missing resource and leaves the title unchanged.
            if (actInfo.labelRes != 0) {
                this.setTitle(actInfo.labelRes);
            } else {
                this.setTitle(appInfo.labelRes);
            }
            // The activity icon is preferred over the application icon; the result must suit
            // setHomeIcon, which casts it to BitmapDrawable.
            Drawable icon = this
                    .getResources()
                    .getDrawable(
                            actInfo.icon != 0 ? actInfo.icon : appInfo.icon);
            this.setHomeIcon(icon);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        // Action buttons
        int initialCount = this.actionButtonsView.getChildCount();
        View[] actionButtons = this.getActionButtons();
        // A null or empty array adds nothing.
        if (actionButtons != null) {
            for (int i = 0; i < actionButtons.length; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Weight 1 shares the free width equally among the added buttons.
                lp.weight = 1;
                // idx equals the number of buttons added so far. Example: with one layout child,
                // the first button goes to index 0 and the second to index 1, so added buttons
                // keep their order and the layout's child stays last.
                final int idx = this.actionButtonsView.getChildCount() - initialCount;
                this.actionButtonsView.addView(actionButtons[i], idx, lp);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the body, so repeated calls add on top of earlier content.
        this.getLayoutInflater().inflate(layoutResID, this.bodyView);
    }

    @Override
    public void setContentView(View view) {
        // The View overloads replace the body content instead.
        this.bodyView.removeAllViews();
        this.bodyView.addView(view);
    }

    @Override
    public void setContentView(View view,
            android.view.ViewGroup.LayoutParams params) {
        this.bodyView.removeAllViews();
        this.bodyView.addView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the action bar title view; the window title is never set.
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        try {
            // An unknown id, such as 0, throws Resources.NotFoundException, which is caught so the
            // earlier text remains.
            this.titleView.setText(titleId);
        } catch (Resources.NotFoundException e) {
            // Ignore
        }
    }

    @Override
    public void setTitleColor(int textColor) {
        this.titleView.setTextColor(textColor);
    }

    /**
     * GONE drops the bar from layout, so the body can take its height; INVISIBLE would keep the
     * space.
     */
    public void setActionBarVisible(boolean visible) {
        if (visible) {
            this.actionBarView.setVisibility(View.VISIBLE);
        } else {
            this.actionBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses override this; it is read once in onCreate.
     */
    public View[] getActionButtons() {
        /**
         * AbstractAvtivity 每个活动都可指定action button
         */
        return new View[] {};
    }

    /**
     * Returns the skeleton's own ImageView, not a copy; changes to it show in the bar.
     */
    public View getOverflowButton() {
        /**
         * AbstractActivity 每个活动可指定overflowbutton
         */
        return this.overflowButton;
    }

    /**
     * Unlike setHomeIcon, this keeps the current layout params, so the image is not resized to the
     * home size.
     */
    public void setHomeIconResource(int iconResID) {
        this.homeView.setImageResource(iconResID);
    }

    public void setHomeIcon(Drawable drawable) {
        /** 按指定的home icon设置显示 */
        int dim = this.getResources().getDimensionPixelSize(
                R.dimen.action_bar_home_size);
        android.view.ViewGroup.LayoutParams lp = this.homeView
                .getLayoutParams();
        // The drawable must be a BitmapDrawable. Height is fixed to the home size and width is
        // scaled to keep the aspect ratio: a 96x48 bitmap with dim 32 gives rate 1.5 and width 64.
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        // Float division, so the ratio is not truncated before the width is computed.
        final float rate = h * 1.0f / dim;
        lp.width = (int) (w / rate);
        lp.height = dim;
        this.homeView.setLayoutParams(lp);
        this.homeView.setImageDrawable(drawable);
    }

    /**
     * Protected, so only this package and subclasses can implement it.
     */
    protected interface ActionBarOverflowListener {
        void onActionBarOverFlowButtonClick(View view);
    }

    public interface ActionBarHomeListener {
        void onActionBarHomeAndUpClick(View view);
    }

    /**
     * Can be called again to swap listeners. null hides the up arrow, removes the pressed
     * background and drops clicks. Any other value shows the arrow, sets the selector and forwards
     * each click.
     */
    public void setHomeAndUpListener(final ActionBarHomeListener listener) {
        /** 设置action bar 的home/up事件回调 */
        if (listener == null) {
            this.upView.setVisibility(View.GONE);
            this.homeAndUpView.setClickable(false);
            this.homeAndUpView.setBackgroundResource(0);
            this.homeAndUpView.setOnClickListener(null);
        } else {
            this.upView.setVisibility(View.VISIBLE);
            this.homeAndUpView.setClickable(true);
            this.homeAndUpView.setBackgroundResource(R.drawable.action_bar_home_and_up_selector);
            this.homeAndUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is captured when set, so later calls replace the whole click
                    // handler rather than mutating it.
                    listener.onActionBarHomeAndUpClick(v);
                }
            });
        }
    }

    /**
     * Same switching as setHomeAndUpListener, but null hides the whole overflow group, not just an
     * arrow.
     */
    public void setOverflowListener(
            final ActionBarOverflowListener listener) {
        /** action bar上扩展按钮的事件回调 */
        if (listener == null) {
            this.overflowView.setVisibility(View.GONE);
            this.overflowButton.setClickable(false);
            this.overflowButton.setBackgroundResource(0);
            this.overflowButton.setOnClickListener(null);
        } else {
            this.overflowView.setVisibility(View.VISIBLE);
            this.overflowButton.setClickable(true);
            this.overflowButton.setBackgroundResource(R.drawable.action_bar_overflow_button_selector);
            this.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked overflow button is passed on as the view.
                    listener.onActionBarOverFlowButtonClick(v);
                }
            });
        }
    }

}
