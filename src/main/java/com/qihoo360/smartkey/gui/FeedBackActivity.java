/*
 * Feedback form with a content field and a contact field, under a custom title bar whose back and
 * OK images act as buttons. Submitting trims the content and refuses an empty one with a toast.
 * Otherwise it appends the device maker, model, network type and SDK level, then hands the content
 * and the untrimmed contact text to a FeedbackSubmitTask. A Handler bound to this activity shows
 * the integer from each what-1 message in countView. The content field also gets a text watcher
 * and a touch listener, each built with this activity.
 */
package com.qihoo360.smartkey.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.smartkey.R;

import common.util.NetworkUtil;

public class FeedBackActivity extends Activity implements Handler.Callback, View.OnClickListener {
    private EditText contentInput, contactInput;
    Button submitButton;
    private TextView countView;
    /**
     * Built during construction, so the Handler uses the looper of the main thread that creates
     * activities, and handleMessage can update views directly.
     */
    Handler handler = new Handler(this);

    private void initViews() {
        View backButton = findViewById(R.id.titleBackIV);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.titleOkIV);
        submitButton.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.editText1);
        contactInput = (EditText) findViewById(R.id.editText2);
        countView = (TextView) findViewById(R.id.textView5);
        contentInput.addTextChangedListener(new FeedbackTextWatcher(this));
        contentInput.setOnTouchListener(new ContentTouchListener(this));
    }

    private void submitFeedback() {
        // Trimming makes whitespace-only content count as empty, which the length check then
        // rejects.
        String content = contentInput.getEditableText().toString().trim();
        if (content.length() <= 0) {
            Toast.makeText(getApplicationContext(),
                    "\u63d0\u4ea4\u5185\u5bb9\u4e0d\u53ef\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取设备和系统信息
        String manufacture = Build.MANUFACTURER;
        String model = Build.MODEL;
        int sdkVersionCode = Build.VERSION.SDK_INT;
        int networkType = NetworkUtil.getNetworkType(this);
        // For example, content "slow" with network type 1 and SDK 19 becomes "slow", the maker,
        // the model, "1" and "19", separated by single spaces.
        content += " " + manufacture + " " + model + " " + networkType + " " + sdkVersionCode;
        String contactString = contactInput.getEditableText().toString();
        // The submit task gets the content at index 0 and the contact text at index 1.
        String[] message = new String[2];
        message[0] = content;
        message[1] = contactString;
        new FeedbackSubmitTask(this).execute(message);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // For what 1, msg.obj must be an Integer, or the cast throws; messages with other what
            // values are ignored.
            int count = (Integer) msg.obj;
            countView.setText(count + "");
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBackIV: {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the content field's window token before the
                // activity closes.
                imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                finish();
                break;
            }
            case R.id.titleOkIV:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is swallowed on key down so that onKeyUp alone finishes the activity.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
