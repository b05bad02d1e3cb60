/*
 * Shows the root-test guide with one check box and a confirm button. The box writes the opposite
 * of its state to SmartKeyConfig: checking it turns root off and unchecking turns it on, and
 * nothing is written unless the box is toggled. Confirm returns RESULT_OK with no data and closes
 * the screen.
 */
package com.qihoo360.smartkey.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;

public class RootGuideActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SmartKeyConfig.setRootEnabled(!isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.preference_guide_confirm:
            setResult(RESULT_OK, null);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_root_test);

        ((Button) findViewById(R.id.preference_guide_confirm)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.disable_root_checkbox)).setOnCheckedChangeListener(this);
    }

}
