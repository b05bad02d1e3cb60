/*
 * Settings screen whose check boxes write directly to FrameworkApplication, SmartKeyConfig,
 * RecognitionConfig and the screen-lock device admin. onCreate sets most boxes from stored values
 * before attaching the shared listener, so the initial states write nothing back. The lock box is
 * set in onResume instead. A panel leading to GuideActivity appears whenever the device is not
 * ready; it is refreshed on each resume and whenever the "smartkey.switch" preference changes.
 */
package com.qihoo360.smartkey.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;
import com.qihoo360.smartkey.action.screenlock.ScreenLockManager;
import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.recognition.RecognitionConfig;

public class PreferenceActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

	private SharedPreferences prefs;
    private CheckBox accessBox;
    private CheckBox speedBox;
    CheckBox dialogBox;
    private CheckBox notifyBox;
    private CheckBox adminBox;
    private CheckBox enableBox;
    private LinearLayout optionPanel;

    /**
     * Hidden when the device is ready. Otherwise it is shown, and a click opens GuideActivity with
     * a left_in slide.
     */
    private void refreshOptionPanel() {
        if (FrameworkApplication.isDeviceReady()) {
            optionPanel.setVisibility(View.GONE);
        } else {
            optionPanel.setVisibility(View.VISIBLE);
            optionPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PreferenceActivity.this, GuideActivity.class));
                    overridePendingTransition(R.anim.left_in, R.anim.none);
                }
            });
        }
    }

    private void setFrameworkEnabled(boolean enable) {
        FrameworkApplication.setAccessEnabled(enable);
    }

    /**
     * Switching off applies at once; switching on waits for the confirmation dialog.
     */
    private void handleSwitchChange(boolean isChecked) {
        if (!isChecked) {
            FrameworkApplication.setDialogEnabled(false);
        } else {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        // The dialog can't be cancelled, so one of its two buttons must be chosen. Cancel unchecks
        // the box, which re-enters onCheckedChanged with false and turns the dialog setting off;
        // OK turns it on.
        new AlertDialog.Builder(this).setTitle(R.string.audio_enabler)
                .setMessage(R.string.audio_note).setCancelable(false)
                .setNegativeButton(R.string.audio_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogBox.setChecked(false);
                    }
                }).setPositiveButton(R.string.audio_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FrameworkApplication.setDialogEnabled(true);
                    }
                }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.access_switch:
            setFrameworkEnabled(isChecked);
            break;
        case R.id.dialog_switch:
            handleSwitchChange(isChecked);
            break;
        case R.id.notify_switch:
            FrameworkApplication.setNotifyEnabled(isChecked);
            break;
        case R.id.enable_switch:
            FrameworkApplication.setEnabled(isChecked);
            break;
        case R.id.sensitive_switch:
            // Checked selects 800 and unchecked selects 500, and the value is written to both
            // SmartKeyConfig and RecognitionConfig.
            final int speed = isChecked ? 800 : 500;
            SmartKeyConfig.setSpeed(speed);
            RecognitionConfig.getInstance().setSpeed(speed);
            break;
        case R.id.lock_switch:
            // Acts only when the box disagrees with the current admin state. Unchecking while
            // admin is active removes it; checking while it is inactive requests it and sets the
            // receiver's adminActive to false. When box and state match, nothing happens.
            if (ScreenLockManager.getInstance().isDeviceAdminActive(this) && !isChecked) {
                ScreenLockManager.getInstance().removeDeviceAdmin(this);
            } else if (!ScreenLockManager.getInstance().isDeviceAdminActive(this) && isChecked) {
                ScreenLockManager.getInstance().requestDeviceAdmin(this, false);
                ScreenLockDeviceAdminReceiver.adminActive = false;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.preference_layout);
        FrameworkApplication.isAccessEnabled();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        optionPanel = (LinearLayout) findViewById(R.id.option_panel);
        enableBox = (CheckBox) findViewById(R.id.enable_switch);
        enableBox.setChecked(FrameworkApplication.isEnabled());
        enableBox.setOnCheckedChangeListener(this);
        
        long speed = SmartKeyConfig.getSpeed();
        speedBox = (CheckBox) findViewById(R.id.sensitive_switch);
        // The box is checked only for a stored speed of exactly 800; any other value shows it
        // unchecked.
        speedBox.setChecked(speed == 800);
        speedBox.setOnCheckedChangeListener(this);
        
        accessBox = (CheckBox) findViewById(R.id.access_switch);
        accessBox.setChecked(FrameworkApplication.isAccessEnabled());
        accessBox.setOnCheckedChangeListener(this);
        
        dialogBox = (CheckBox) findViewById(R.id.dialog_switch);
        dialogBox.setChecked(FrameworkApplication.isDialogEnabled());
        dialogBox.setOnCheckedChangeListener(this);
        
        notifyBox = (CheckBox) findViewById(R.id.notify_switch);
        notifyBox.setChecked(FrameworkApplication.isNotifyEnabled());
        notifyBox.setOnCheckedChangeListener(this);
        
        adminBox = (CheckBox) findViewById(R.id.lock_switch);
        // This box gets its state in onResume, after the listener is attached. Any change made
        // there re-enters onCheckedChanged, but it matches the admin state, so nothing is done.
        adminBox.setOnCheckedChangeListener(this);
        setTitle(R.string.settings);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The access switch can only be changed while the device is ready.
        accessBox.setEnabled(FrameworkApplication.isDeviceReady());
        refreshOptionPanel();
        // Registered here and removed in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        adminBox.setChecked(ScreenLockManager.getInstance().isDeviceAdminActive(this));
        // Set back to true on every resume; onCheckedChanged sets it to false when it requests
        // device admin.
        ScreenLockDeviceAdminReceiver.adminActive = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the switch key affects the panel; other keys are ignored.
        if ("smartkey.switch".equals(key)) {
            refreshOptionPanel();
        }

    }

}
