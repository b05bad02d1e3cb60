/*
 * Activity that hosts the toolbox panel and may appear over the lock screen and turn the screen
 * on. onCreate builds the panel, gives it the content container, the action mode, a starter bound
 * to this activity and the gesture from the launch intent, and calls init last. Later lifecycle
 * callbacks and activity results are forwarded to the panel.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.util.ActivityUtil;

public class ToolBoxActivity extends Activity {
    private ToolBoxPanel controller;

    @Override
    public void finish() {
        super.finish();
        // Closing plays this activity's own exit animation resource instead of the default one.
        overridePendingTransition(0, 2130968580);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started through the panel's starter come back here and are
        // passed on to the panel.
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(2130903052);

        controller = new ToolBoxPanel(this);
        controller.setContainer((ViewGroup)findViewById(R.id.tool_content));
        controller.setMode(ToolBoxMode.ACTION);
        controller.setStarter(new ToolBoxActivityStarter(this));
        controller.setGesture(getIntent().getStringExtra("gesture"));
        controller.init();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any dialog the panel has open is dismissed each time the activity leaves the foreground.
        controller.dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.ensureVisible(this);
        controller.onResume();
    }
}
