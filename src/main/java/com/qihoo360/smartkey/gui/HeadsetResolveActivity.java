/*
 * Full-screen dialog activity that can turn the screen on and show over the lock screen. It offers
 * confirm and cancel for a headset event described by the microphone, state and name intent
 * extras, which onResume reads. Confirm clears active, marks resolving false and calls
 * DetectionConfig.confirm three times. Cancel, back and home go through finishWithNotice, which
 * cancels detection, records the cancel, and opens NoticeActivity when a headset state is set but
 * the microphone state is zero. The screen-off receiver lives from onCreate to onDestroy; the
 * close-dialog and detection receivers and the recognition listener live from onStart to onStop.
 */
package com.qihoo360.smartkey.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.qihoo360.smartkey.util.ActivityUtil;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.recognition.RecognitionConfig;
import com.dalrivo.framework.recognition.RecognitionListener;
import com.dalrivo.framework.recognition.RecognitionResult;
import com.dalrivo.framework.recognition.detection.DetectionConfig;
import com.dalrivo.framework.recognition.detection.DetectionListener;
import com.dalrivo.framework.recognition.detection.DetectionReceiver;

public class HeadsetResolveActivity extends Activity implements View.OnClickListener, DetectionListener, RecognitionListener {
    private LinearLayout dialogLayout;
    private Button confirmButton, cancelButton;
    private int headsetState, microphoneState;
    private String notificationName;
    /**
     * Cleared only by confirm. A confirmed dialog then skips stopDetection when the following
     * finish triggers onPause, so the confirm isn't followed by cancel calls.
     */
    private boolean active = true;

    View backgroundView;

    private final IntentFilter closeDialogFilter = new IntentFilter();
    private final BroadcastReceiver closeDialogReceiver = new SystemDialogCloseReceiver(this);

    private final IntentFilter screenOffFilter = new IntentFilter();

    private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    private final DetectionReceiver detectionReceiver = new DetectionReceiver(this);

    /**
     * The filters are filled here, at construction, so they are ready before onCreate and onStart
     * register receivers with them.
     */
    public HeadsetResolveActivity() {
        closeDialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialogFilter.addCategory(Intent.CATEGORY_DEFAULT);

        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    final void finishWithNotice() {
        stopDetection();
        SmartKeyManager.getInstance().recordCancel();

        // Only a nonzero headset state with a zero microphone state leads to NoticeActivity. Every
        // other combination falls through to this class's finish.
        if (headsetState != 0) {
            if (microphoneState == 0) {
                // super.finish skips this class's finish override, so the background is not hidden
                // and the fade-out transition is not set before NoticeActivity starts with the
                // same three extras.
                super.finish();
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("name", notificationName);
                intent.putExtra("state", headsetState);
                intent.putExtra("microphone", microphoneState);
                startActivity(intent);
                return;
            }
        }
        finish();
    }

    private void stopDetection() {
        // Needs a name, the active flag and a nonzero headset state. After onDestroy clears the
        // name and state, later calls do nothing.
        if (notificationName != null && active && headsetState != 0) {
            for (int i = 3; i > 0; i--) {
                DetectionConfig.cancel(microphoneState);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        finish();
    }

    @Override
    public void finish() {
        // The dimmed background is hidden before finishing, so only the fade-out transition is
        // seen.
        backgroundView.setVisibility(View.INVISIBLE);
        super.finish();
        overridePendingTransition(0, R.anim.headset_dialog_fade_out);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.headset_dialog_fade_in);
        // The fade-in starts 200 ms after attachment. With fill-after off, the view returns to its
        // normal state when the animation ends.
        animation.setStartOffset(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new DialogAnimationListener(this));
        // The background is set to translucent black just before the fade-in animation runs on it.
        backgroundView.setBackgroundColor(Color.parseColor("#6f000000"));
        backgroundView.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.headsetConfirm: {
                // The flag is written under the activity's lock and cleared before finish, so the
                // onPause that follows finds it false.
                synchronized (this) {
                    active = false;
                }
                SmartKeyManager.getInstance().recordConfirm();
                FrameworkApplication.setResolving(false);
                for (int i = 3; i > 0; i--) {
                    DetectionConfig.confirm(microphoneState);
                }
                finish();
                break;
            }

            case R.id.headsetCancel: {
                finishWithNotice();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_headset);
        backgroundView = findViewById(R.id.mainLayout);
        overridePendingTransition(R.anim.headset_bg_fade_in, 0);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        dialogLayout = (LinearLayout) findViewById(R.id.headsetDialogLayout);
        // The minimum width is 85% of the screen width, and the minimum height is 1.1 times that,
        // both with integer division. A 720-pixel screen gives 612 wide and 673 high.
        dialogLayout.setMinimumWidth((width * 85) / 100);
        dialogLayout.setMinimumHeight(((width * 85) / 100 * 11) / 10);

        confirmButton = (Button) findViewById(R.id.headsetConfirm);
        cancelButton = (Button) findViewById(R.id.headsetCancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing these after destruction makes any later stopDetection call do nothing.
        notificationName = null;
        headsetState = 0;
        microphoneState = 0;

        unregisterReceiver(screenOffReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
            // Both keys close through finishWithNotice and are consumed, so the default back
            // handling never runs.
            case KeyEvent.KEYCODE_BACK: {
                finishWithNotice();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground while still active cancels detection.
        stopDetection();
    }

    @Override
    public void onRecognitionComplete(RecognitionResult result) {

    }

    @Override
    public void onRecognized(RecognitionResult result) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets active and marks the application as resolving before the intent
        // extras are read.
        active = true;
        FrameworkApplication.setResolving(true);

        ActivityUtil.register(this);

        Intent intent = getIntent();
        microphoneState = intent.getIntExtra("microphone", 0);
        headsetState = intent.getIntExtra("state", 0);
        notificationName = intent.getStringExtra("name");
        // Called right after the extras are read, so detection is cancelled whenever the new
        // intent carries a name and a nonzero headset state.
        stopDetection();

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent("com.dalrivo.intent.action.HEADSET_RESOLVE"), 0);
        // When more than one activity answers the HEADSET_RESOLVE action, this dialog closes at
        // once through finishWithNotice.
        if (list.size() > 1) {
            FrameworkApplication.setResolving(true);
            finishWithNotice();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These registrations are paired with the unregistrations in onStop, so each start and
        // stop cycle registers once.
        registerReceiver(closeDialogReceiver, closeDialogFilter);
        registerReceiver(detectionReceiver, DetectionReceiver.filter);
        RecognitionConfig.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(closeDialogReceiver);
        unregisterReceiver(detectionReceiver);
        RecognitionConfig.getInstance().removeListener(this);
    }
}
