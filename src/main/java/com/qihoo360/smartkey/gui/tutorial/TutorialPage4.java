/*
 * Final tutorial page, offering up to two optional app downloads and a button that finishes the
 * tutorial. The constructor reads a JSON array of app entries from cached preferences, or else
 * from an online analytics parameter, and caches it again. Entries 0 and 1 become the "one" and
 * "two" apps. A checkbox is shown only on Wi-Fi, only for an app with a description, and only if
 * that app is not already installed. Clicking the button enqueues the checked downloads through
 * DownloadManager and records them in tutorial preferences. It may also schedule a broadcast
 * alarm, then starts the main activity and the autostart service. onEnterPage fades the button in
 * and onLeavePage hides it.
 */
package com.qihoo360.smartkey.gui.tutorial;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.Toast;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.TutorialActivity;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.LauncherUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialPage4 extends TutorialPage implements View.OnClickListener {
	private static Logger LOG = LoggerFactory.getLogger(TutorialPage4.class);
	private final View tryButton;
    private final CheckBox oneAppCheckBox;
    private final CheckBox twoAppCheckBox;
    private final View pageView;
    
    private DownloadManager downloadManager;
    private SharedPreferences tutorialPrefs;
    
    /**
     * Keys in tutorialPrefs under which each queued download's package name is stored, passed to
     * startDownload as downloadId.
     */
    public static final String DOWNLOAD_ONE_APP = "one_app";
    public static final String DOWNLOAD_TWO_APP = "two_app";
    
    /**
     * Preferences file that caches the download JSON and holds the show-notification flag.
     */
    public static final String SP_NAME = "com.dalrivo.platform.HomeActivity";
    public static final String SHOW_NOTIFICATION = "show_notification";
    private SharedPreferences homePrefs;
    
    /**
     * Raw JSON array text. The six fields below stay null unless the array has an entry at that
     * index carrying that key.
     */
    private String downloadUrlJson;
    private String twoAppUrl;
    private String twoAppPackageName;
    private String twoAppDes;
    private String oneAppUrl;
    private String oneAppPackageName;
    private String oneAppDes;
    
    private static String APP_URL_KEY = "app_url";
    private static String APP_PACKAGE_NAME_KEY = "app_package_name";
    private static String APP_DES_KEY = "app_des";

    public TutorialPage4(Context context) {
        this(context, null);
    }

    public TutorialPage4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialPage4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pageView = inflate(context, R.layout.tutorial_page4, null);
        
        oneAppCheckBox = (CheckBox) pageView.findViewById(R.id.tutorial_page_install_one);
        twoAppCheckBox = (CheckBox) pageView.findViewById(R.id.tutorial_page_install_two);
        // Named after TutorialActivity's class name. startDownload records queued downloads here.
        tutorialPrefs = getContext().getSharedPreferences(TutorialActivity.class.getName(), Context.MODE_PRIVATE);
        
        MobclickAgent.updateOnlineConfig(context);
        homePrefs = SmartKey.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A cached value wins, so once stored the online parameter is not read again. The commit
        // below rewrites the same value even when it came from the cache.
        if (homePrefs.contains("app_download_url")) {
        	downloadUrlJson = homePrefs.getString("app_download_url", null);
        } else {
        	downloadUrlJson = MobclickAgent.getConfigParams(context, "app_download_url");
        }
        // A null or empty string skips parsing entirely, leaving all six app fields null.
        if (downloadUrlJson != null && !"".equals(downloadUrlJson)) {
        	homePrefs.edit().putString("app_download_url", downloadUrlJson)
        	.commit();
        	try {
				JSONArray array = new JSONArray(downloadUrlJson);
				int count = array.length();
				// Only indices 0 and 1 are read. A three-entry array ignores the third entry, and
				// a one-entry array leaves the "two" fields null.
				for (int i = 0; i < count; i++) {
					if (i == 0) {
						JSONObject object = array.getJSONObject(i);
						if (object.has(APP_URL_KEY)) {
							oneAppUrl = object.getString(APP_URL_KEY);
						} 
						if (object.has(APP_PACKAGE_NAME_KEY)) {
							oneAppPackageName = object.getString(APP_PACKAGE_NAME_KEY);
						}
						if (object.has(APP_DES_KEY)) {
							oneAppDes = object.getString(APP_DES_KEY);
						}
					}
					if (i == 1) {
						JSONObject object = array.getJSONObject(i);
						if (object.has(APP_URL_KEY)) {
							twoAppUrl = object.getString(APP_URL_KEY);
						} 
						if (object.has(APP_PACKAGE_NAME_KEY)) {
							twoAppPackageName = object.getString(APP_PACKAGE_NAME_KEY);
						}
						if (object.has(APP_DES_KEY)) {
							twoAppDes = object.getString(APP_DES_KEY);
						}
					}
				}
			} catch (JSONException e) {
				LOG.error(e);
			}
        }
        
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        
        // With no active network, neither branch runs and the checkboxes keep the state the layout
        // gives them.
        if (networkInfo != null && networkInfo.isAvailable()) {
            String name = networkInfo.getTypeName();
            // Only the "WIFI" type name offers downloads; any other network type hides and
            // unchecks both boxes.
            if ("WIFI".equals(name)) {
                oneAppCheckBox.setChecked(true);
                twoAppCheckBox.setChecked(true);
                oneAppCheckBox.setVisibility(View.VISIBLE);
                twoAppCheckBox.setVisibility(View.VISIBLE);
                // A box is shown, checked and labelled with its description only when the
                // description is non-empty. It is hidden and unchecked again if the package is
                // already installed.
                if (oneAppDes != null && !"".equals(oneAppDes)) {
                    oneAppCheckBox.setText(oneAppDes);
                    oneAppCheckBox.setVisibility(View.VISIBLE);
                    if (LauncherUtils.isInstalled(oneAppPackageName)) {
                    	oneAppCheckBox.setChecked(false);
                    	oneAppCheckBox.setVisibility(View.GONE);
                    }
                } else {
                    oneAppCheckBox.setVisibility(View.GONE);
                    oneAppCheckBox.setChecked(false);
                }
                if (twoAppDes != null && !"".equals(twoAppDes)) {
                    twoAppCheckBox.setText(twoAppDes);
                    twoAppCheckBox.setVisibility(View.VISIBLE);
                    if (LauncherUtils.isInstalled(twoAppPackageName)) {
                    	twoAppCheckBox.setChecked(false);
                    	twoAppCheckBox.setVisibility(View.GONE);
                    }
                } else {
                    twoAppCheckBox.setVisibility(View.GONE);
                    twoAppCheckBox.setChecked(false);
                }
            } else {
                oneAppCheckBox.setChecked(false);
                twoAppCheckBox.setChecked(false);
                oneAppCheckBox.setVisibility(View.GONE);
                twoAppCheckBox.setVisibility(View.GONE);
            }
        }
        
        // Used by startDownload when the button is clicked.
        downloadManager = SystemServices.getDownloadManager(getContext());
        
        tryButton = pageView.findViewById(R.id.tutorial_button_try);
        tryButton.setOnClickListener(this);
        addView(pageView);
    }

    @Override
    public int getTutorialBannerId() {
        return R.id.tutorial_page_banner_4;
    }

    @Override
    public int getTutorialDescriptionId() {
        return R.id.tutorial_page_desc_4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tutorial_button_try:
            try {
                final Context context = getContext();

                // A download starts only if its box is checked and both the package name and the
                // URL are non-empty.
                if (oneAppCheckBox.isChecked() && oneAppPackageName != null && !"".equals(oneAppPackageName)
                		&& oneAppUrl != null && !"".equals(oneAppUrl)) {
                    startDownload(oneAppUrl, oneAppPackageName, DOWNLOAD_ONE_APP);
                }

                if (twoAppCheckBox.isChecked() && twoAppPackageName != null && !"".equals(twoAppPackageName)
                		&& twoAppUrl != null && !"".equals(twoAppUrl)) {
                    startDownload(twoAppUrl, twoAppPackageName, DOWNLOAD_TWO_APP);
                }
                
                // Skipped only for the headset name given here. Otherwise the broadcast fires one
                // hour later; RTC does not wake the device.
                if (!"headset-zhijian-artificial".equals(SmartKey.getHeadsetName())) {
                	// 设置一小时后的闹钟
                	Calendar calendar = Calendar.getInstance();
                	calendar.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000); // 60分钟后
                	PendingIntent pendingIntent;
                	Intent alarmIntent = new Intent("com.dalrivo.intent.action.NO_SMARTKEY");
                	// Request code 0 with flags 0 yields a matching PendingIntent on repeated
                	// clicks, so set replaces the earlier alarm rather than adding another.
                	pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                	
                	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                	
                	alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
                }

                // Requires this page to be hosted directly by a TutorialActivity context; any
                // failure here lands in the catch below and is only logged.
                final TutorialActivity activity = (TutorialActivity) getContext();
                activity.startMainActivity();
                homePrefs.edit().putBoolean(TutorialPage4.SHOW_NOTIFICATION, true)
                .commit();
                SmartKey.getInstance().startAutostartService(SmartKey.getServiceComponent(), getClass());

            } catch (Exception e) {
                LOG.error(e);
            }
        }
    }

    /**
     * Queues one APK download and records it in tutorialPrefs.
     */
    private void startDownload(String downloadUrl, String packageName, String downloadId) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        // Mobile and Wi-Fi are both allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setAllowedOverRoaming(false);

        final String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
        request.setMimeType(mimeString);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // The title is the text after the last slash, so a URL ending in "a/b/app.apk" gives
        // "app.apk". With no slash, lastIndexOf returns -1 and the whole URL is used.
        final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        request.setTitle(fileName);

        try {
            // If enqueue throws IllegalArgumentException, the analytics event and the preference
            // entries below are skipped and a failure toast is shown instead.
            downloadManager.enqueue(request);
            
            // The event id replaces dots in the package, so "com.example.app" becomes
            // "com_example_app_Download".
            MobclickAgent.onEvent(getContext(), packageName.replace(".", "_") + "_Download");

            // Writes two entries: downloadId to package name, and package name to STATUS_PENDING.
            tutorialPrefs.edit().putString(downloadId, packageName).putInt(packageName, DownloadManager.STATUS_PENDING)
                    .commit();
        } catch (IllegalArgumentException e) {
            LOG.error(e);
            Toast.makeText(getContext(), R.string.activity_tutorial_install_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEnterPage() {
        super.onEnterPage();

        // Fades in from alpha 0 to 1 over 300 ms after a 200 ms delay. The button becomes visible
        // only when the fade starts, so it stays hidden during the delay.
        final Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        alpha.setStartOffset(200);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                tryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        tryButton.startAnimation(alpha);
    }

    @Override
    public void onLeavePage() {
        super.onLeavePage();

        // Hiding here lets the next onEnterPage fade the button in again.
        tryButton.setVisibility(View.INVISIBLE);
    }
}
