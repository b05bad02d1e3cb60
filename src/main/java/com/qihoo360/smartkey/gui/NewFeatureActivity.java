/*
 * Shows a fixed new-features screen: it sets the title and the new_feature layout and does nothing
 * else.
 */
package com.qihoo360.smartkey.gui;

import android.os.Bundle;

import com.qihoo360.smartkey.R;

public class NewFeatureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle(R.string.feature_title);
        setContentView(R.layout.new_feature);
        
    }

}
