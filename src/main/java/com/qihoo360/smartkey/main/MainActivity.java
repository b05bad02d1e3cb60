/*
 * Main two-tab screen that also drives the popup menu and app upgrades. On create it starts
 * MrTService if it is not running and shows the guide once; on resume over Wi-Fi it parses stored
 * update data at most once per 24 hours and opens a dialog, and the dialog's accept result starts
 * the APK download with the URL and hash remembered from that offer. A manual check from the menu
 * runs UpgradeCheckTask with the package name and version code.
 */
package com.qihoo360.smartkey.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo360.smartkey.GuideActivity;
import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.service.AppUpgradeService;
import com.qihoo360.smartkey.service.MrTService;
import com.qihoo360.smartkey.view.DialogActivityNormal;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.MenuBuilder;
import unnamed.UpdateParser;
import unnamed.UpdateInfo;
import unnamed.ClickTabFragment;
import unnamed.DoubleClickTabFragment;
import unnamed.ClickTabDescriptor;
import unnamed.DoubleClickTabDescriptor;
import unnamed.SettingsMenuListener;
import unnamed.UpdatesMenuListener;
import unnamed.FeedbackMenuListener;
import unnamed.UpgradeCheckTask;
import unnamed.MainMenuController;
import unnamed.MenuHost;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.NetworkType;
import unnamed.TabDescriptor;
import unnamed.UrlBuilder;

public class MainActivity extends AbsSubTabActivity
        implements
            MenuHost {

    private Handler handler = new Handler();

    private MainMenuController menuController;

    /**
     * These static entry points give other classes access to the private upgrade state and
     * methods; the setters return the value they store.
     */
    public static String setApkUrl(MainActivity activity, String url) {
        activity.apkUrl = url;
        return url;
    }

    public static void checkUpgrade(MainActivity activity) {
        activity.checkUpgrade();
    }

    public static String setApkHash(MainActivity activity, String hash) {
        activity.apkHash = hash;
        return hash;
    }

    public static void showUpgradeDialog(MainActivity activity, String msg) {
        activity.showUpgradeDialog(msg);
    }

    /**
     * Left empty without calling super, so saved view state is not restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void setupContentView() {
        // The window feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_layout);

        final View button = findViewById(R.id.main_menu_btn);
        final View anchor = findViewById(R.id.main_menu_anchor);
        menuController = new MainMenuController(this, handler, button, anchor,
                this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No system options menu is shown; the menu key toggles the custom popup in onKeyUp
        // instead.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public ArrayList<TabDescriptor> createTabDescriptors() {
        ArrayList<TabDescriptor> descriptors = new ArrayList<TabDescriptor>();
        // List order sets the tab positions: click is tab 0 and double_click is tab 1.
        descriptors.add(new ClickTabDescriptor(this, "click",
                ClickTabFragment.class));
        descriptors.add(new DoubleClickTabDescriptor(this, "double_click",
                DoubleClickTabFragment.class));
        return descriptors;
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        // A long press on the menu key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuController.toggle();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Download URL and hash of the last offered update, read when the dialog returns accept.
     */
    private String apkUrl;
    private String apkHash;

    @Override
    protected void onResume() {
        super.onResume();
        final long now = SystemClock.elapsedRealtime();
        long lastCheck = AppSettings.getLastUpgradeCheckTime();
        // Elapsed realtime restarts at boot, so a stored time later than now is reset to
        // Long.MIN_VALUE, which forces a new check.
        if (now < lastCheck) {
            AppSettings.setLastUpgradeCheckTime(Long.MIN_VALUE);
            lastCheck = Long.MIN_VALUE;
        }
        // On Wi-Fi, offer a known update at most once a day
        if (NetworkUtil.getNetworkType(this) == NetworkType.wifi) {
            // The MIN_VALUE test comes first because now - Long.MIN_VALUE would overflow to a
            // negative value; otherwise a last check at 1,000 ms and now at 86,401,000 ms give
            // exactly 86,400,000 and pass.
            if (lastCheck == Long.MIN_VALUE || now - lastCheck >= 24 * 60 * 60 * 1000) {
                final UpdateInfo apkInfo = UpdateParser
                        .parse(UrlBuilder.build(AppSettings.getUpdateData()));
                if (apkInfo != null) {
                    // The time is stored only when parsing yields an update, so a failed parse is
                    // retried on the next resume.
                    AppSettings.setLastUpgradeCheckTime(now);
                    apkUrl = apkInfo.downloadUrl;
                    apkHash = apkInfo.hash;
                    showUpgradeDialog(apkInfo.message);
                }
            }
        }
    }

    private void showUpgradeDialog(String msg) {
        Intent intent = new Intent();
        intent.putExtra("VERSION_NEW", 1);
        intent.putExtra("MESSAGE_FROM_SERVER", msg);
        intent.setClass(getApplicationContext(), DialogActivityNormal.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with result 101 is the accepted upgrade dialog; anything else goes to the
        // base class, which forwards it to the current tab's fragment.
        if (requestCode == 100 && resultCode == 101) {
            Logger.debug("dev_user", "it will download apk");
            AppUpgradeService.startDownload(this, apkUrl, apkHash);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Starts the background service only when its static flag says it is not running.
        if (!MrTService.isRunning) {
            Intent intent = new Intent(this, MrTService.class);
            intent.putExtra("REVIVE_TYPE", "!OTHERS!");
            startService(intent);
        }
        if (!AppSettings.isGuideShown()) {
            // The flag is set before launching, so the guide appears once even if this activity is
            // recreated.
            AppSettings.setGuideShown(true);
            Intent intent = new Intent(this, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }

    @Override
    public MenuBuilder createMenu() {
        MenuBuilder builder = new MenuBuilder(this);
        builder.add(R.string.main_menu_settings)
                .setIcon(R.drawable.main_menu_settings)
                .setOnMenuItemClickListener(new SettingsMenuListener(this));

        builder.add(R.string.main_menu_updates)
                .setIcon(R.drawable.main_menu_updates)
                .setOnMenuItemClickListener(new UpdatesMenuListener(this));

        builder.add(R.string.main_menu_feedback)
                .setIcon(R.drawable.main_menu_feedback)
                .setOnMenuItemClickListener(new FeedbackMenuListener(this));
        return builder;
    }

    @Override
    public void onMenuCreated(MenuBuilder builder) {

    }

    @Override
    public void onMenuDismissed() {

    }

    private void checkUpgrade() {
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Falls back to version code "0" when the package info lookup throws.
        String versionCode = null;
        try {

            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(),
                    0);
            versionCode = String.valueOf(info.versionCode);

        } catch (Exception e) {
            versionCode = "0";
            e.printStackTrace();
        }
        String[] resultParams = new String[]{this.getPackageName(), versionCode};
        // The task receives the package name and the version code, in that order.
        new UpgradeCheckTask(this, null).execute(resultParams);
    }

}
