/*
 * Lets the user pick an installed app and add it to the quick-select list at the slot passed as
 * EXTRA_INDEX. onCreate sets up a list adapter and starts an AppLoader. A press on an item's add
 * button builds a FunctionItem for that app's package. The activity can appear over the lock
 * screen. The static accessors let other code read whether the activity is destroyed and reach its
 * adapter.
 */
package com.qihoo360.smartkey.otherapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.qihoo360.smartkey.R;

import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppLoader;
import unnamed.FunctionItem;
import unnamed.QuickSelectSettings;

public class SelectOtherAppActivity extends Activity implements View.OnClickListener {

    private ListView listView;

    private AppListAdapter adapter;

    /**
     * Quick-select slot taken from EXTRA_INDEX; it is sent back in the result after a successful
     * add.
     */
    private int appIndex;

    /**
     * Set in onDestroy and read only through isDestroyed.
     */
    private boolean destroyed = false;

    public static boolean isDestroyed(SelectOtherAppActivity activity) {
        return activity.destroyed;
    }

    public static AppListAdapter getAdapter(SelectOtherAppActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onAttachedToWindow() {
        // These flags let the picker show and turn the screen on while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_title_backarea) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.activity_out_to_right);
        } else if (v.getId() == R.id.iv_btn_add) {
            // The add button's tag holds the row position in the adapter's item list; buttons
            // without an Integer tag are ignored.
            if (v.getTag() instanceof Integer) {
                int index = (Integer) v.getTag();
                AppInfo info = AppListAdapter.getItems(adapter).get(index);
                // add to quick select list
                FunctionItem item = new FunctionItem(appIndex,
                        AppInfo.getPackageName(info), "");
                boolean added = QuickSelectSettings.add(item);
                // If QuickSelectSettings rejects the item, the activity stays open and no result
                // is set.
                if (added) {
                    Intent data = new Intent();
                    data.putExtra("EXTRA_INDEX", appIndex);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    overridePendingTransition(0, R.anim.activity_out_to_right);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appIndex = getIntent().getIntExtra("EXTRA_INDEX", -1);
        // Without a slot there is nothing to fill, so the activity closes at once with RESULT_OK
        // and no data.
        if (appIndex == -1) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.activity_out_to_right);
            return;
        }
        setContentView(R.layout.activity_select_other_app);

        findViewById(R.id.rl_title_backarea).setOnClickListener(this);

        adapter = new AppListAdapter(this, null);
        AppLoader appLoader = new AppLoader(this, null);
        appLoader.start();

        // initView
        listView = (ListView)findViewById(R.id.lv_other_app);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event stops the default back handling from also running on key down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back is handled in onKeyUp
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No result is set here, so the caller receives the default RESULT_CANCELED, the same
            // as from the title back area.
            finish();
            overridePendingTransition(0, R.anim.activity_out_to_right);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
