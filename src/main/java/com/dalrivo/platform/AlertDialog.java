/*
 * Shows a dialog-styled activity whose content is a fragment chosen by the caller: the "fragment"
 * extra carries a Class, which must be a Fragment subclass and is instantiated into the content
 * container. A missing or unusable extra closes the activity at once, as does the back key.
 */
package com.dalrivo.platform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

public class AlertDialog extends FragmentActivity
{

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_alert_dialog);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Width is 85% of the display width, truncated; for example, 1080 pixels gives 918. Height
        // wraps the content.
        getWindow().setLayout((int) (dm.widthPixels * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);


        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extra = intent.getExtras();
        if (extra != null && extra.containsKey("fragment")) {
            // The extra holds a Class object, which is Serializable.
            Class<?> clazz = (Class)intent.getSerializableExtra("fragment");
            if (clazz == null) {
                finish();
                return;
            }

            try {
                // Checked before instantiation, so a non-fragment class closes the page instead of
                // failing the cast.
                if (!Fragment.class.isAssignableFrom(clazz)) {
                    finish();
                    return;
                }

                Fragment fragment = (Fragment)clazz.newInstance();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.activity_alert_dialog_content, fragment);
                ft.addToBackStack(null);
                ft.commit();

            } catch (Exception e) {
                // Instantiation needs an accessible no-argument constructor; any failure closes
                // the page.
                finish();
            }

        } else {
            finish();
        }
    }
}
