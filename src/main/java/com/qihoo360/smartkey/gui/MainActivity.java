/*
 * Runs the home screen. It shows the count from CounterStore in a digit flipper. Until the guide
 * has been shown, and while the count is still zero, it also shows a three-page guide pager with
 * dot indicators. Count changes arrive through onCountersRefresh or the "smartkey.counter"
 * preference and are posted to the handler as refresh tasks, and onResume also calls
 * refreshCounter directly. On Wi-Fi, onResume checks for an update at most once a day on a
 * background thread. A result stores the apk url and md5 and opens a dialog; when that dialog
 * returns confirmed, onActivityResult starts the download.
 */
package com.qihoo360.smartkey.gui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;
import com.qihoo360.smartkey.data.CounterStore;
import com.qihoo360.smartkey.update.UpdateClient;
import com.qihoo360.smartkey.update.UpdateInfo;
import com.qihoo360.smartkey.update.UpdateManager;
import com.qihoo360.smartkey.gui.action.ClickActionActivity;
import com.qihoo360.smartkey.gui.view.DialogActivityNormal;
import com.qihoo360.smartkey.gui.widget.DigitsFlipper;
import com.qihoo360.smartkey.gui.widget.FlipListener;
import com.qihoo360.smartkey.receiver.CounterUpdateListener;
import com.qihoo360.smartkey.receiver.NotificationReceiver;
import com.qihoo360.smartkey.service.UpgradeService;
import common.util.LogFolder;
import common.util.NetworkMonitor;
import common.util.NetworkType;
import common.util.UpdateRequest;

import java.util.ArrayList;

public class MainActivity extends SmartKeyBaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, FlipListener, CounterUpdateListener {

    /**
     * Counter refresh tasks and the numbered messages sent from onCreate and onCountFlipped all go
     * through this handler.
     */
    private Handler handler = new MainHandler(this);
    private ViewPager guidePager;
    /**
     * Guide page that onStart reselects; 0 is the first page.
     */
    int currentPage = 0;
    private ImageView indicatorOne, indicatorTwo, indicatorThree;
    Context context;
    DigitsFlipper counterFlipper;
    View counterPanel, labelView, hintView;
    AnimatorSet animatorSet;
    /**
     * refreshCounter only animates while this is false; initCounterView sets it to true.
     */
    boolean counterReady = true;

    Animation topAnim, middleAnim, bottomAnim, secondaryAnim, pulseAnim, fadeAnim, slideInAnim,
            blinkAnim, rotateAnim, glowAnim;

    UpdateClient updateClient;
    /**
     * apkUrl and apkMd5 are set on the UI thread just before the update dialog opens, and are read
     * when that dialog returns result 101.
     */
    String apkUrl;
    String apkMd5;

    /**
     * Plays the guide animation for a page: 0 animates the three left-side views, 1 the right-side
     * views and 2 the light views; other values do nothing. Each case catches exceptions, so a
     * view absent from the layout or an animation field still null only prints a stack trace.
     */
    private void startStepAnimation(int step) {
        switch (step) {
        case 0:
            try {
                findViewById(R.id.left_double).startAnimation(topAnim);
                findViewById(R.id.left_open).startAnimation(middleAnim);
                findViewById(R.id.left_single).startAnimation(bottomAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 1:
            try {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int heightPixels = dm.heightPixels;
                // The starting offset depends on the exact screen height in pixels: 1920 gives 80,
                // 1280 gives 60, 888 gives 35, and 854 or 800 give 30. Any other height keeps this
                // default of 60.
                TranslateAnimation tAnim = new TranslateAnimation(0, 0, 60, 0);
                switch (heightPixels) {
                case 1920:
                    tAnim = new TranslateAnimation(0, 0, 80, 0);
                    break;
                case 1280:
                    tAnim = new TranslateAnimation(0, 0, 60, 0);
                    break;
                case 888:
                    tAnim = new TranslateAnimation(0, 0, 35, 0);
                    break;
                case 854:
                    tAnim = new TranslateAnimation(0, 0, 30, 0);
                    break;
                case 800:
                    tAnim = new TranslateAnimation(0, 0, 30, 0);
                    break;
                }
                AnimationSet animationSet = new AnimationSet(this, null);
                animationSet.addAnimation(slideInAnim);
                tAnim.setDuration(500);
                // Two reverse repeats give three 500 ms passes, 60→0, 0→60 and 60→0 for the
                // default offset, so the view ends at its layout position after 1500 ms.
                tAnim.setRepeatCount(2);
                tAnim.setRepeatMode(Animation.REVERSE);
                animationSet.addAnimation(tAnim);
                findViewById(R.id.right_double).startAnimation(secondaryAnim);
                findViewById(R.id.right_open).startAnimation(middleAnim);
                findViewById(R.id.right_single).startAnimation(animationSet);
                // The listener goes on the set, which is what right_single plays.
                animationSet.setAnimationListener(new StepAnimationListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 2:
            try {
                findViewById(R.id.light_image).startAnimation(glowAnim);
                findViewById(R.id.light).startAnimation(blinkAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Request code 100 is matched in onActivityResult, so apkUrl and apkMd5 must already hold the
     * values to download before this is called.
     */
    private void showUpdateDialog(String message) {
        Intent intent = new Intent();
        intent.putExtra("VERSION_NEW", 1);
        intent.putExtra("MESSAGE_FROM_SERVER", message);
        intent.setClass(getApplicationContext(), DialogActivityNormal.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Marks the dot for the given page orange and the other dots plain; page 1 also sets the
     * switch image on right_open. Pages outside 0 to 2 leave the dots as they are.
     */
    private void showPageIndicator(int page) {
        if (page == 0) {
            indicatorOne.setImageResource(R.drawable.guide_dot_orange);
            indicatorTwo.setImageResource(R.drawable.guide_dot);
            indicatorThree.setImageResource(R.drawable.guide_dot);
        } else if (page == 1) {
            ((ImageView) findViewById(R.id.right_open)).setBackgroundResource(R.drawable.btn_switch_guide);
            indicatorTwo.setImageResource(R.drawable.guide_dot_orange);
            indicatorOne.setImageResource(R.drawable.guide_dot);
            indicatorThree.setImageResource(R.drawable.guide_dot);
        } else if (page == 2) {
            indicatorTwo.setImageResource(R.drawable.guide_dot);
            indicatorOne.setImageResource(R.drawable.guide_dot);
            indicatorThree.setImageResource(R.drawable.guide_dot_orange);
        }
    }

    private void initGuidePager() {
        // If the guide is not shown, guidePager stays null, and onStart and onKeyUp test for that.
        boolean show = !SmartKeyConfig.isGuideShown() && CounterStore.getCount() == 0l;
        if (show) {
            findViewById(R.id.guide_content).setVisibility(View.VISIBLE);
            indicatorOne = (ImageView) findViewById(R.id.dot1);
            indicatorTwo = (ImageView) findViewById(R.id.dot2);
            indicatorThree = (ImageView) findViewById(R.id.dot3);
            guidePager = (ViewPager) findViewById(R.id.guide_pager);
            guidePager.setAdapter(new GuidePagerAdapter(this));
            guidePager.setOnPageChangeListener(new GuidePageListener(this));
        }
    }

    /**
     * Flips the display to the stored count only when no flip is running and counterReady is
     * false; otherwise it does nothing. Counts of 9999999 or more are capped, so 12,000,000 flips
     * to 9999999.
     */
    final void refreshCounter() {
        long count = CounterStore.getCount();
        if (!counterFlipper.isFlipping() && !counterReady) {
            if (count < 9999999) {
                counterFlipper.flipTo(count);
            } else {
                counterFlipper.flipTo(9999999);
            }
        }
    }

    /**
     * Sets the flipper to the stored count without a flip, with the same 9999999 cap as
     * refreshCounter, and registers this activity for flip callbacks.
     */
    private void initCounterView() {
        counterPanel = findViewById(R.id.home_counter);
        labelView = findViewById(R.id.unlock_label);
        hintView = findViewById(R.id.home_hint);
        counterFlipper = (DigitsFlipper) findViewById(R.id.home_flipper);
        long count = CounterStore.getCount();
        if (count < 9999999) {
            counterFlipper.setNumber(count);
        } else {
            counterFlipper.setNumber(9999999);
        }
        counterFlipper.setFlipListener(this);
        counterReady = true;
    }

    @Override
    public void onCountersRefresh(String key, String value) {
        // The refresh is posted, not run inline, so it happens on the handler's thread.
        handler.post(new CounterRefreshTask(this));
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    public void initViews() {
        // The layout must be set first, because the guide and counter setup below look up views in
        // it.
        setContentView(R.layout.main_activity);
        context = this;
        initGuidePager();
        initCounterView();
    }

    @Override
    public void onCountStarted(long count) {

    }

    @Override
    public void onCountFlipped(long count) {
        // Message 5 is sent at once and message 2 after 100 ms, so the handler sees them in that
        // order.
        handler.sendEmptyMessage(5);
        handler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    public ArrayList<MenuItem> getMenuItems() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new ClickMenuItem(this, "click", ClickActionActivity.class));
        return menuItems;
    }

    protected void checkForUpdate() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            // The version code falls back to "0" if the package lookup throws. The task receives
            // the package name and this version code as its two parameters.
            String versionString = "0";
            try {
                versionString = String.valueOf(getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] param = {getPackageName(), versionString};
            new UpdateCheckTask(this).execute(param);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Gives false when there is no active network; otherwise it reports whether that network
        // is available.
        if (activeNetwork != null) {
            return cm.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 100:
            switch (resultCode) {
            case 101:
                // the upgrade dialog was confirmed, start downloading the new apk
                LogFolder.log("devlog", "it will download apk url "+apkUrl+ " md5 "+apkMd5);
                UpgradeService.startUpgrade(this, apkUrl, apkMd5);
                break;
            // Any other result for request 100, and any other request code, goes to the
            // superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message 1 reaches the handler half a second after creation.
        handler.sendEmptyMessageDelayed(1, 500);
        // Registered here and unregistered in onDestroy, so the receiver lasts for the activity's
        // whole life.
        NotificationReceiver.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationReceiver.unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu positions 0 to 4 open settings, run an update check, open feedback, open about and
        // open new features; other positions are ignored. Each screen that opens slides in with
        // left_in.
        switch (position) {
        case 0:
            startActivity(new Intent(this, PreferenceActivity.class));
            overridePendingTransition(R.anim.left_in, 0);
            break;
        case 1:
            checkForUpdate();
            break;
        case 2:
            startActivity(new Intent(this, FeedBackActivity.class));
            overridePendingTransition(R.anim.left_in, 0);
            break;
        case 3:
            startActivity(new Intent(this, AboutActivity.class));
            overridePendingTransition(R.anim.left_in, 0);
            break;
        case 4:
            startActivity(new Intent(this, NewFeatureActivity.class));
            overridePendingTransition(R.anim.left_in, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down, so its action happens only in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the guide pager is visible, back closes the activity instead of moving it to
            // the background.
            if (guidePager != null && guidePager.isShown()) {
                finish();
                return true;
            }
            // 按返回键返回到桌面
            boolean result = moveTaskToBack(true);
            // If the task cannot be moved back, the key goes on to the default handling.
            if (result) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so preference changes are only heard while the
        // activity is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot, so a stored time later than now means the device has
        // restarted since. Resetting it to Long.MIN_VALUE makes the check below treat it as never
        // fetched.
        long last = SmartKeyConfig.getLastUpdateTime();
        if (now < last) {
            last = Long.MIN_VALUE;
            SmartKeyConfig.setLastUpdateTime(last);
            
        }
        // Fetches only on Wi-Fi, and only when there was no earlier fetch or at least 86,400,000
        // ms (one day) have passed. The MIN_VALUE test comes first, so now - last, which would
        // overflow for it, is not evaluated.
        if (NetworkMonitor.getNetworkType(this) == NetworkType.wifi
                && (last == Long.MIN_VALUE || (now - last >= 24 * 60 * 60 * 1000))) {
            // The fetch blocks, so it runs off the UI thread and its result is applied back on it.
            final UpdateRequest request = UpdateRequest.buildRequest(SmartKeyConfig.getUpdateParams());
            new Thread() {
                public void run() {
                    final UpdateInfo info = UpdateManager.fetchUpdateInfo(request);
                    if (info != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The time is saved only when the fetch returns info, so a null
                                // result lets the next resume try again. The fields are set before
                                // the dialog opens because onActivityResult reads them.
                                SmartKeyConfig.setLastUpdateTime(now);
                                apkUrl = info.apkUrl;
                                apkMd5 = info.apkMd5;
                                showUpdateDialog(info.message);
                            }
                        });
                    }
                }
            }.start();
        }
        
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        // Brings the display up to the stored count, subject to the conditions in refreshCounter.
        refreshCounter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the counter key triggers a refresh; other preference changes are ignored.
        if ("smartkey.counter".equals(key)) {
            handler.post(new CounterRefreshTask(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same condition as initGuidePager, so the pager is reset to the saved page and its dot
        // only while the guide is showing.
        boolean show = !SmartKeyConfig.isGuideShown() && CounterStore.getCount() == 0l;
        if (show) {
            if (guidePager != null) {
                guidePager.setCurrentItem(currentPage);
                showPageIndicator(currentPage);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
