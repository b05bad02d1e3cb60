/*
 * Trampoline activity that takes an Intent from its "original" extra, starts it through the
 * application context and finishes at once. With no intent, or no such extra, it only finishes,
 * and in the latter case it logs an error.
 */
package com.dalrivo.framework.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

public class PendingActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(PendingActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            Bundle extra = intent.getExtras();
            if (extra != null && extra.containsKey("original")) {
                Intent origin = extra.getParcelable("original");
                getApplicationContext().startActivity(origin);
                finish();
            } else {
                finish();
                logger.error("Origin intent not found");
            }
        }
    }
}
