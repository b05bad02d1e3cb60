/*
 * Hosts the cocos2d-x football game in an activity, covers it with a three-dot loading overlay
 * until loading ends, keeps a recognition listener registered while the activity is resumed and
 * the screen is unlocked, and shares the last score with a screenshot. onCreate stores the
 * instance in the static mActivity and starts a ticker thread that posts MSG_LOADING_STEP to
 * mHandler. handleMessage advances the dots on each message. loadFinish sets mLoaded, which stops
 * the ticker, and slides the overlay off screen. The static methods share, doShare and loadFinish
 * all reach the activity through mActivity, so onCreate must have run first, and regState
 * coordinates onResume, its polling thread, onPause and onDestroy.
 */
package com.qihoo360.smartkey.game.football;

import common.util.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.recognition.RecognitionConfig;
import com.dalrivo.framework.recognition.RecognitionListener;
import com.dalrivo.framework.recognition.RecognitionResult;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity implements Handler.Callback, RecognitionListener {

    /**
     * The only message code handleMessage acts on; the loading ticker posts it every 300 ms.
     */
    public static final int MSG_LOADING_STEP = 1;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;

    /**
     * Dot step, cycling 0→1→2→3→0: tag 0 shows one dot, 1 shows two, 2 shows three, and 3 hides
     * all, so one full cycle takes four messages, about 1.2 s.
     */
    private int mLoadingTag = 0;

    /**
     * 0 means not registered, 1 means registered with RecognitionConfig, 2 means waiting for the
     * keyguard to unlock before registering; the polling thread started in onResume keeps running
     * only while this is 2.
     */
    int regState = 0;

    /**
     * Static so the static share, doShare and loadFinish can read them; mSharing blocks a second
     * share thread until onResume clears it.
     */
    static boolean mSharing = false;
    static boolean mLoaded = false;
    static long mLoadBeginTime = 0;

    Handler mHandler = new Handler(this);

    /**
     * Static handle set in onCreate; loadFinish and doShare dereference it.
     */
    static GameActivity mActivity;
    static RelativeLayout mRelativeLayout;

    public GameActivity() {
    }

    /**
     * Attaches the given context as this activity's base context.
     */
    public GameActivity(Context context) {
        attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The flag is static and outlives earlier instances; left true, the ticker loop would
        // never run and loadFinish would return early, leaving the overlay in place.
        mLoaded = false;
        mActivity = this;

        Cocos2dxHelper.init(this);
        
        mRelativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.main, null);
        mImageView1 = (ImageView)mRelativeLayout.findViewById(R.id.image_1);
        mImageView2 = (ImageView)mRelativeLayout.findViewById(R.id.image_2);
        mImageView3 = (ImageView)mRelativeLayout.findViewById(R.id.image_3);
        // The overlay goes into the Cocos2dxActivity frame layout, on top of the game view.
        mFrameLayout.addView(mRelativeLayout);
        
        
        mLoadBeginTime = System.currentTimeMillis();
        
        
        // Posts a dot step, then sleeps 300 ms; after 15 sleeps (about 4.5 s) it calls loadFinish
        // itself, which sets mLoaded and ends the loop, while an earlier loadFinish from elsewhere
        // ends it sooner.
        new Thread(){
        	
        	public void run(){
        		int count = 0;
        		while(!mLoaded){
        			mHandler.sendEmptyMessage(MSG_LOADING_STEP);
        			if(!mLoaded){
        				try {
        					sleep(300);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
        				count++;
        			}
        			if(count >= 15){
        				loadFinish();
        			}
        		}
        	}
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration actually happened.
        if (regState == 1) {
            RecognitionConfig.getInstance().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (regState == 1) {
            RecognitionConfig.getInstance().unregister(this);
        }
        // Resetting to 0 also ends a polling thread left from onResume, whose loop needs regState
        // to be 2.
        regState = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Cleared on return to the activity so the next share call can start a new thread.
        mSharing = false;
        // While locked, registration is deferred until the keyguard goes away.
        if (isKeyguardLocked()) {
            regState = 2;
            new Thread() {
                @Override
                public void run() {
                    int count = 0;
                    // Polls every 500 ms for up to 360 rounds, about 3 minutes; setting regState
                    // to 1 on unlock ends the loop, and mActivity is used because this inside the
                    // thread is the Thread.
                    while (regState == 2 && count < 360) {
                        count++;
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isKeyguardLocked()) {
                            RecognitionConfig.getInstance().register(mActivity);
                            regState = 1;
                        }
                    }
                }
            }.start();
        } else {
            RecognitionConfig.getInstance().register(this);
            regState = 1;
        }
    }

    @Override
    public void onRecognized(RecognitionResult recResult) {
    }

    @Override
    public void onRecognitionComplete(RecognitionResult recResult) {

    }

    /**
     * Records one use through SmartKeyManager.
     */
    public static void increaseUse() {
        SmartKeyManager.getInstance().recordUse();
    }

    /**
     * Waits for the screenshot file with up to 6 tries 500 ms apart (about 3 s) and stops early
     * once it is a regular file, then calls doShare either way; doShare attaches the image only if
     * the file exists.
     */
    public static void share() {
        if (!mSharing) {
            new Thread() {
                public void run() {
                    mSharing = true;
                    int count = 6;
                    File screenshot = null;
                    while (count > 0) {
                        count--;
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        screenshot = getScreenshot();
                        if (screenshot != null && screenshot.exists() && screenshot.isFile()) {
                            break;
                        }
                    }
                    doShare(screenshot);
                }
            }.start();
        }
    }
    
    public static void loadFinish(){
    	// Only the first call acts; the flag is set before posting so the ticker loop stops at its
    	// next check.
    	if(!mLoaded){
    		mLoaded = true;
    		mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Time since onCreate: when it is within the first second, the UI thread
					// sleeps that long again, e.g. a finish at 400 ms waits 400 ms more, so the
					// overlay leaves about 800 ms after start; past 1000 ms there is no wait.
					long delta = System.currentTimeMillis() - mLoadBeginTime;
                    if (delta > 0 && delta <= 1000) {
                        try {
                            Thread.sleep(delta);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mRelativeLayout != null) {                      
                        int width = DeviceInfo.getScreenWidth(mActivity);
                        // Slides the overlay left by one screen width over 500 ms; fillAfter keeps
                        // it off screen once the animation ends.
                        Animation anim = new TranslateAnimation(0,
                                -width, 0, 0);
                        anim.setStartOffset(0);
                        anim.setDuration(500);
                        anim.setFillAfter(true);                        
                        mRelativeLayout.startAnimation(anim);
                    }
				}
			});
    	}
    }

    static void doShare(File screenshot) {
        // The score is read from the cocos2d-x stored key "last_score", and 0 when the key is
        // absent.
        int score = Cocos2dxHelper.getIntegerForKey("last_score", 0);
        // Any exception while building or starting the share is swallowed, so a failed share does
        // nothing visible.
        try {
            String shareTxt = null;
            // A score of 30 or more, e.g. 45, picks the first text; 29 or less picks the second;
            // both branches then build the same chooser intent.
            if (score >= 30) {
            	shareTxt = String.format(
                        "#智键世界杯#哈哈，我竟然得了%d分，就是这么厉害，简直是酷炫牛逼吊炸天，看谁还敢与我争锋，童鞋们，你们要继续努力哟，嘿嘿。@示例应用 http://download.example/app/app_v1305.apk",
                        score);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "智键世界杯");
                    share.putExtra(Intent.EXTRA_TEXT, shareTxt);
                    // The image stream is attached only for an existing regular file; otherwise
                    // the share carries text alone.
                    if (screenshot != null && screenshot.exists() && screenshot.isFile()) {
                        Uri shareUri = Uri.fromFile(screenshot);
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(Intent.createChooser(share, "智键世界杯"));
            } else {
            	shareTxt = String.format(
                        "#智键世界杯#玩到吐血才得%d分，继续挑战不认怂，必须冲关来炫耀。童鞋们，不服气的赶紧来挑战吧。@示例应用 http://download.example/app/app_v1305.apk",
                        score);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, "智键世界杯");
                    share.putExtra(Intent.EXTRA_TEXT, shareTxt);
                    if (screenshot != null && screenshot.exists() && screenshot.isFile()) {
                        Uri shareUri = Uri.fromFile(screenshot);
                        share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(Intent.createChooser(share, "智键世界杯"));
            }
        } catch (Exception e) {
        }
    }

    public boolean isKeyguardLocked() {
        return DeviceInfo.isKeyguardLocked(this, false);
    }

    /**
     * Always returns a File for screenshot.jpg in the save directory, whether or not it exists;
     * callers check exists and isFile.
     */
    static File getScreenshot() {
    	String path = nativeGetSavePath();
    	File screenshot = new File(path, "screenshot.jpg");
    	return screenshot;
    }
    
    public static String nativeGetSavePath() {
    	
    	String path = null;
    	String storageState = android.os.Environment.getExternalStorageState();
    	// Uses the external storage root when it is mounted, otherwise the cocos2d-x writable
    	// path.
    	if(storageState.equals(Environment.MEDIA_MOUNTED)){
    		File storagePath = android.os.Environment.getExternalStorageDirectory();
    		path = storagePath.getAbsolutePath();
    	}
    	if(path == null){
    		path = Cocos2dxHelper.getCocos2dxWritablePath();
    	}
        return path;
    }


    public static void exitGame() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_LOADING_STEP){
        	// mHandler was built during construction, so this runs on the constructing thread's
        	// looper and may touch the image views.
        	switch (mLoadingTag) {
            case 0:
                mImageView1.setVisibility(View.VISIBLE);
                mImageView2.setVisibility(View.INVISIBLE);
                mImageView3.setVisibility(View.INVISIBLE);
                mLoadingTag = 1;
                break;
            case 1:
                mImageView1.setVisibility(View.VISIBLE);
                mImageView2.setVisibility(View.VISIBLE);
                mImageView3.setVisibility(View.INVISIBLE);
                mLoadingTag = 2;
                break;
            case 2:
                mImageView1.setVisibility(View.VISIBLE);
                mImageView2.setVisibility(View.VISIBLE);
                mImageView3.setVisibility(View.VISIBLE);
                mLoadingTag = 3;
                break;
            case 3:
                mImageView1.setVisibility(View.INVISIBLE);
                mImageView2.setVisibility(View.INVISIBLE);
                mImageView3.setVisibility(View.INVISIBLE);
                mLoadingTag = 0;
                break;
            }
        }
        // Every message counts as handled, including any what other than MSG_LOADING_STEP.
        return true;
    }

}
