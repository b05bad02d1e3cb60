/*
 * A guide screen with two ways out. The enter image goes straight to MainActivity. The settings
 * button opens this app's system details page and sets a flag, and the next onResume then starts
 * MainActivity. Back is swallowed on press and also leads to MainActivity on release, and every
 * exit finishes this activity through the overridden finish.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;


/**
 * Sends the user to this app's system settings page and opens MainActivity once they come back.
 */
public class XiaomiTutorialActivity extends Activity implements View.OnClickListener {

    /**
     * False after onCreate; it becomes true only once the settings page has been launched.
     */
    private boolean openedSettings;
    private Button settingsButton;
    private ImageView enterImage;
    /**
     * Receives this activity as its click listener and MiuiPermissionFinishCallback as its finish
     * callback.
     */
    private PermissionHelper permissionHelper;

    @Override
    public void finish() {
        // overridePendingTransition takes effect only when called right after finish; 0 means no
        // enter animation for the activity shown next.
        super.finish();
        // Uses R.anim.none as the exit animation on every finish path.
        overridePendingTransition(0, R.anim.none);
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the view id picks the branch; any other id does
        // nothing.
        switch (v.getId()) {
        case R.id.miui_enter:
            startActivity(new Intent(this, MainActivity.class));
            finish();
            break;
        case R.id.miui_settings:
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets the details page of this app's own package.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            // Set only after settings were opened, so the next onResume moves on to MainActivity.
            openedSettings = true;
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miui_guide_layout);
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.setFinishCallback(new MiuiPermissionFinishCallback(this));

        // Starts false, so the onResume that follows creation stays on this screen.
        openedSettings = false;

        // The casts require miui_guide_layout to declare these ids with these widget types; a
        // mismatch throws ClassCastException.
        settingsButton = (Button) findViewById(R.id.miui_settings);
        enterImage = (ImageView) findViewById(R.id.miui_enter);

        settingsButton.setOnClickListener(this);
        enterImage.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The press is consumed here and back is handled on release in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back never just closes this screen: MainActivity is started first, as with the enter
        // image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume after the settings launch counts, whatever way the user came back; the flag
        // is not cleared because finish follows.
        if (openedSettings) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
