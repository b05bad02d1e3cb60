/*
 * Main screen: a ViewPager of action-tab fragments under a row of tab views with a sliding cursor,
 * plus an overflow popup menu and an event button in the action bar. onCreate picks the logo by
 * locale, caches remote config values in shared preferences, builds one fragment and one tab view
 * per entry in TAB_CLASSES, and prepares the popup. setupCursor must run before any
 * animateCursorTo because it sets tabWidth. getActionButtons reads the cached "eventConfig" JSON
 * to set the event button's label, visibility and click target, and assigns eventNewFeatureMarker,
 * which onResume dereferences. onResume restores a tab index stored under "tab_index", rebuilds
 * the menu adapter and decides which new-feature marker to show.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.platform.actiontab.ActionTab;
import com.dalrivo.platform.menu.ActionMenuItem;
import com.dalrivo.platform.menu.FifthMenuItem;
import com.dalrivo.platform.menu.FirstMenuItem;
import com.dalrivo.platform.menu.FourthMenuItem;
import com.dalrivo.platform.menu.SecondMenuItem;
import com.dalrivo.platform.menu.SixthMenuItem;
import com.dalrivo.platform.menu.ThirdMenuItem;
import com.dalrivo.platform.util.PrefsHelper;
import com.dalrivo.platform.widget.ActionMenuPopup;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主页面<b/>
 *
 */
public class HomeActivity extends AbstractActivity
        implements ViewPager.OnPageChangeListener, AbstractActivity.ActionBarOverflowListener {

    /**
     * SharedPreferences 文件名称
     */
    public static final String PREFS_NAME = HomeActivity.class.getName();

    /**
     * 新活动标记的键
     */
    public static final String NEW_ACTIVITY_KEY = HomeActivity.class.getName() + ":new-activity";

    private static final Logger LOG = LoggerFactory.getLogger(HomeActivity.class);

    // Action Bar UI elements
    private ViewGroup tabContainer;
    /**
     * Bar under the tabs, sized to one tab's width and moved by TranslateAnimation to mark the
     * selected tab.
     */
    private ImageView cursor;
    /**
     * Marker on the overflow button; shown when some menu item reports a new feature and the event
     * marker is not being shown.
     */
    private ImageView newFeatureMarker;
    /**
     * Assigned only in getActionButtons, so it stays null until that method has run.
     */
    public ImageView eventNewFeatureMarker;

    private ViewPager pager;

    /**
     * One page and one tab view are built per class, in this order; each must be an ActionTab that
     * newInstance can create through a no-argument constructor.
     */
    private static final Class<?>[] TAB_CLASSES = new Class<?>[]{
            com.dalrivo.platform.actiontab.ActionTabOne.class,
            com.dalrivo.platform.actiontab.ActionTabTwo.class
    };
    /**
     * Index the cursor was last moved to; animateCursorTo starts its animation from here and then
     * updates it.
     */
    private int currentTab = 0;
    /**
     * Width in pixels of one tab: the screen width divided by the number of tab classes, set in
     * setupCursor.
     */
    private int tabWidth;

    private ActionMenuAdapter actionMenuAdapter;
    private ListView actionMenuList;
    /**
     * Popup holding actionMenuList, half the screen wide and shown below the overflow button.
     */
    private ActionMenuPopup actionMenuPopup;
    private TextView eventButton;

    @Override
    public void onActionBarOverFlowButtonClick(View v) {
        this.showActionMenu(v);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_home);

        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Chinese locales get ic_logo unless the country is TW; TW and every non-Chinese locale
        // get the international logo, e.g. zh-CN gives ic_logo, while zh-TW and en-US give
        // ic_logo_international.
        if (language.endsWith("zh")) {
            String country = locale.getCountry();
            if (country.endsWith("TW")) {
                super.setHomeIconResource(R.drawable.ic_logo_international);
            } else {
                super.setHomeIconResource(R.drawable.ic_logo);
            }
        } else {
            super.setHomeIconResource(R.drawable.ic_logo_international);
        }
        // setup action bar UI elements
        newFeatureMarker = (ImageView) findViewById(R.id.activity_event_action_bar_new_feature_marker);
        tabContainer = (ViewGroup) findViewById(R.id.activity_home_action_bar);
        cursor = (ImageView) findViewById(R.id.activity_home_cursor);
        pager = (ViewPager) findViewById(R.id.activity_home_pager);

        SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // A cached event config wins, and the remote config parameter is fetched only when none is
        // stored; the result is written back in both cases, so getActionButtons and onResume read
        // it from preferences.
        String eventConfigParam = sp.getString("eventConfig", "");
        if (TextUtils.isEmpty(eventConfigParam)) {
            eventConfigParam = MobclickAgent.getConfigParams(this, "eventConfig");
        }
        spEditor.putString("eventConfig", eventConfigParam).commit();

        // The banner address is fetched only when none is cached, using the channel name from the
        // app's meta-data as the remote config key, and is then stored.
        String bannerUrl = sp.getString("banner_url", "");
        if (TextUtils.isEmpty(bannerUrl)) {
            String channelName = SmartKey.getInstance().getMetaDataString("UMENG_CHANNEL");
            bannerUrl = MobclickAgent.getConfigParams(this, channelName);
            spEditor.putString("banner_url", bannerUrl).commit();
        }
        // Must come before animateCursorTo below, which multiplies by tabWidth.
        this.setupCursor();

        this.setOverflowListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int idx = 0; idx < TAB_CLASSES.length; ++idx) {
            Class<?> clazz = TAB_CLASSES[idx];
            try {
                // A class that cannot be created, or is not an ActionTab, throws; the error is
                // logged and no page or tab view is added for it.
                ActionTab fragment = (ActionTab) clazz.newInstance();
                fragments.add(fragment);
                // onAttach is invoked directly on the new fragment, before its tab view is created
                // and before the pager adds it.
                fragment.onAttach(this);

                View tab = fragment.createTabView(this.getLayoutInflater());
                // Copied to a final local so each click listener captures its own tab's index.
                final int finalIdx = idx;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.this.pager.setCurrentItem(finalIdx);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT
                );
                // Equal weights split the bar evenly, which matches the tabWidth used for the
                // cursor.
                lp.weight = 1.0f;
                tabContainer.addView(tab, lp);
            } catch (Exception e) {
                LOG.error(e);
            }
        }
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentPagerAdapter adapter = new FragmentTabAdapter(fm, fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Starts on the first page with tab 0 selected; since currentTab is already 0,
        // animateCursorTo(0) runs a zero-distance, zero-length animation that just places the
        // cursor.
        pager.setCurrentItem(0);
        tabContainer.getChildAt(0).setSelected(true);
        animateCursorTo(0);

        // setup actionmenu
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The menu list is inflated once here; its adapter is replaced on every onResume.
        actionMenuList = (ListView) inflater.inflate(R.layout.action_menu, null);
        actionMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each row's item handles its own click, and the popup is dismissed afterwards.
                ActionMenuItem ami = (ActionMenuItem) parent.getItemAtPosition(position);
                ami.onItemClick(parent, view, position, id);
                actionMenuPopup.dismiss();
            }
        });
        actionMenuPopup = new ActionMenuPopup(this);
        actionMenuPopup.setContentView(actionMenuList);
        // Half the screen width, e.g. a 1080-pixel-wide screen gives a 540-pixel popup.
        actionMenuPopup.setWidth(dm.widthPixels >> 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PagerAdapter adapter = this.pager.getAdapter();
        int tabCount = adapter.getCount();
        // Index 0 is skipped because onCreate already selected it, and values outside the pager's
        // range are ignored; e.g. with 2 tabs only 1 is applied.
        int tabIndex = sp.getInt("tab_index", 0);
        if (tabIndex > 0 && tabIndex < tabCount) {
            this.pager.setCurrentItem(tabIndex);
            this.tabContainer.getChildAt(tabIndex).setSelected(true);
            this.animateCursorTo(tabIndex);
        }
        // Removed after reading, so a stored index is applied at most once.
        sp.edit().remove("tab_index").commit();

        // A new adapter on each resume re-creates the menu items, so labels and new-feature flags
        // are read fresh.
        this.actionMenuAdapter = new ActionMenuAdapter(this);
        this.actionMenuList.setAdapter(actionMenuAdapter);

        String config = sp.getString("eventConfig", "");
        // While an event config exists and the event is still unseen, only the event marker shows;
        // otherwise the overflow marker shows if any menu item has a new feature.
        if (!TextUtils.isEmpty(config) && PrefsHelper.isNew(this, NEW_ACTIVITY_KEY)) {
            eventNewFeatureMarker.setVisibility(View.VISIBLE);
            newFeatureMarker.setVisibility(View.GONE);
        } else {
            eventNewFeatureMarker.setVisibility(View.GONE);
            for (ActionMenuItem ami : this.actionMenuAdapter.items) {
                if (ami.hasNewFeature()) {
                    newFeatureMarker.setVisibility(View.VISIBLE);
                    // Ends onResume at the first item with a new feature, skipping the hide below.
                    return;
                }
            }
            newFeatureMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public View[] getActionButtons() {

        final SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String eventConfig = sp.getString("eventConfig", "");

        LayoutInflater inflater = LayoutInflater.from(this);
        // One inflated view holds the event button and its marker, and it is returned as the only
        // action button.
        View view = inflater.inflate(R.layout.activity_event_free, null);
        eventButton = (TextView) view.findViewById(R.id.activity_event_btn_event);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String menuLabel = "";
        // The short label needs both a height below 800 and a width below 480 pixels, e.g.
        // 320x480; a 480x800 screen gets the long label.
        if (height < 800 && width < 480) {
            menuLabel = getString(R.string.menu_item_label_events_low);
        } else {
            menuLabel = getString(R.string.menu_item_label_events_high);
        }
        eventButton.setText(menuLabel);

        this.eventNewFeatureMarker = (ImageView) view.findViewById(R.id.activity_event_new_feature_marker);
        this.eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the event as seen makes PrefsHelper.isNew false, so later resumes stop
                // showing the event marker.
                PrefsHelper.markSeen(HomeActivity.this, NEW_ACTIVITY_KEY);
                MobclickAgent.onEvent(HomeActivity.this, "new_Event_click");

                String eventUrl = "";
                try {
                    // The config is re-read at click time; if it is not valid JSON or has no url,
                    // the error is logged and an empty url is passed on.
                    JSONObject config = new JSONObject(sp.getString("eventConfig", ""));
                    eventUrl = config.getString("url");
                } catch (JSONException e) {
                    LOG.error(e);
                }
                Context context = HomeActivity.this.getApplicationContext();
                MobclickAgent.onEvent(context, "new_Event_click");
                Intent intent = new Intent(context, WebActivity.class);
                // The activity is started from the application context rather than an Activity,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", context.getString(R.string.menu_item_label_events_high));
                intent.putExtra("url", eventUrl);
                context.startActivity(intent);
                HomeActivity.this.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
            }
        });
        try {

            // An empty or malformed config throws here and skips every check below; the view's
            // visibility is then set only by whether the key exists.
            JSONObject config = new JSONObject(eventConfig);
            String eventName = "";
            String time = "";
            String endTime = "";
            if (config.has("eventName")) {
                eventName = config.getString("eventName");
            }
            // The time window applies only when "time" is present; "endTime" is then required, and
            // if it is absent getString throws and the minVersion check is skipped too.
            if (config.has("time")) {
                time = config.getString("time");
                endTime = config.getString("endTime");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date curDate = new Date(System.currentTimeMillis());
                Date endDate = null;
                Date startDate = null;
                try {
                    endDate = sdf.parse(endTime);
                    startDate = sdf.parse(time);
                } catch (ParseException e) {
                    LOG.error(e);
                }
                // Shown only when both dates parsed and the current time lies strictly between
                // them; a parse failure leaves a date null, which hides the button and its marker.
                if (startDate != null && endDate != null
                        && curDate.after(startDate) && curDate.before(endDate)) {
                    eventButton.setVisibility(View.VISIBLE);
                }else {
                    eventButton.setVisibility(View.GONE);
                    eventNewFeatureMarker.setVisibility(View.GONE);
                }
            }
            //比对版本号，判断是否显示活动按钮
            if (config.has("minVersion")) {
                // The versions are compared part by part as numbers, e.g. "1.12" is above "1.9";
                // a missing part counts as 0.
                String[] currVersion = SmartKey.getInstance().getVersionName().split("\\.");
                String[] minVersion = config.getString("minVersion").split("\\.");
                int diff = 0;
                // The loop stops at the first part that differs, e.g. current 2.3 against minimum
                // 2.3.1 compares 2 with 2, 3 with 3, then 0 with 1, giving diff -1.
                for (int i = 0; diff == 0 && i < Math.max(currVersion.length, minVersion.length); i++) {
                    diff = (i < currVersion.length ? Integer.parseInt(currVersion[i]) : 0)
                            - (i < minVersion.length ? Integer.parseInt(minVersion[i]) : 0);
                }
                // Runs after the time check and can only hide the button: it stays hidden when the
                // current version is below minVersion.
                if (diff < 0) {
                    eventButton.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            LOG.error(e);
        }
        // Hides the whole view, not just the button, when no event config is stored.
        view.setVisibility(sp.contains("eventConfig") ? View.VISIBLE : View.GONE);
        return new View[]{view};
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key opens the popup on key-up; its key-down is consumed in onKeyDown.
                this.showActionMenu(this.getOverflowButton());
                return true;
            default:
                FragmentManager fm = super.getSupportFragmentManager();
                List<Fragment> fragments = fm.getFragments();
                try {
                    // Other keys go first to the fragment at the pager's current index, if it
                    // implements KeyEvent.Callback and reports the key handled; no entry at that
                    // index falls through to the default handling.
                    Fragment fragment = fragments.get(this.pager.getCurrentItem());
                    if (fragment instanceof KeyEvent.Callback && ((KeyEvent.Callback) fragment).onKeyUp(keyCode, event)) {
                        return true;
                    }
                } catch (IndexOutOfBoundsException e) {
                }
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Consuming the key-down leaves the menu key to onKeyUp.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // The cursor slides from currentTab to the new page, and the tab at that index becomes the
        // only selected tab.
        animateCursorTo(index);

        int n = this.tabContainer.getChildCount();
        for (int i = 0; i < n; ++i) {
            this.tabContainer.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 显示ActionMenu
     */
    public void showActionMenu(View v) {
        // Anchors below the overflow button, whatever view is passed in.
        this.actionMenuPopup.showAsDropDown(this.getOverflowButton());
    }

    private void setupCursor() {
        // setup cursor
        Matrix matrix = new Matrix();
        matrix.setTranslate(0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // E.g. a 720-pixel-wide screen with two tab classes gives 360-pixel tabs and a 360-pixel
        // cursor.
        tabWidth = dm.widthPixels / TAB_CLASSES.length;
        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        lp.width = tabWidth;
        cursor.setLayoutParams(lp);
        cursor.setImageMatrix(matrix);
    }

    private void animateCursorTo(int index) {
        // Both ends are offsets from the left edge, and setFillAfter keeps the cursor where it
        // lands; e.g. moving from tab 0 to tab 1 with 360-pixel tabs runs from 0 to 360.
        float from = tabWidth * currentTab;
        float to = tabWidth * index;
        Animation anim = new TranslateAnimation(from, to, 0, 0);
        anim.setFillAfter(true);
        // 150 ms per tab crossed, so a jump of two tabs takes 300 ms and staying put takes 0.
        anim.setDuration(Math.abs(currentTab - index) * 150);
        cursor.startAnimation(anim);
        currentTab = index;
    }

    /**
     * ActionMenuItem 适配器<b/>
     *
     */
    private static final class ActionMenuAdapter extends BaseAdapter {

        /**
         * Six items in a fixed order; each item's position in this list is also its id.
         */
        private final List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
        private final HomeActivity activity;

        public ActionMenuAdapter(HomeActivity context) {
            this.activity = context;
            items.add(new FirstMenuItem(context));
            items.add(new SecondMenuItem(context));
            items.add(new ThirdMenuItem(context));
            items.add(new FourthMenuItem(context));
            items.add(new FifthMenuItem(context));
            items.add(new SixthMenuItem(context));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MenuItemViewHolder vh;
            // Rows are recycled: a new view gets a holder that stores itself as the view's tag,
            // and a reused view reads that holder back.
            if (null == view) {
                view = View.inflate(this.activity, R.layout.action_menu_item, null);
                vh = new MenuItemViewHolder(view);
            } else {
                vh = (MenuItemViewHolder) view.getTag();
            }
            ActionMenuItem mi = (ActionMenuItem) getItem(position);

            // Only SecondMenuItem shows its dynamic label; every other item uses its fixed label.
            if (mi instanceof SecondMenuItem) {
                vh.label.setText(mi.getDynamicLabel());
            } else {
                vh.label.setText(mi.getLabel());
            }
            vh.icon.setImageResource(mi.getIcon());
            vh.mark.setImageResource(R.drawable.action_bar_tab_marker);
            // INVISIBLE rather than GONE keeps the marker's space in every row.
            vh.mark.setVisibility(mi.hasNewFeature() ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

    }

    /**
     * Fragment 页面适配器<b/>
     *
     */
    private static final class FragmentTabAdapter extends FragmentPagerAdapter {

        /**
         * Fragments built in onCreate; getItem hands out these same instances.
         */
        private final List<Fragment> fragments;

        public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * 项目视图
     *
     */
    private static final class MenuItemViewHolder {

        private final TextView label;
        private final ImageView mark;
        private final ImageView icon;

        public MenuItemViewHolder(View view) {
            // Tagging the view with its holder lets getView reach the child views on reuse without
            // looking them up again.
            view.setTag(this);
            this.label = (TextView) view.findViewById(R.id.menu_item_label);
            this.mark = (ImageView) view.findViewById(R.id.menu_item_mark);
            this.icon = (ImageView) view.findViewById(R.id.menu_item_icon);
        }

    }

}
