/*
 * Main screen with a 3×3 grid of functions: six built-in ones at indices 0–5 and three
 * user-assigned app cells at 6–8, with the stored selection shown by a check and a border.
 * refreshQuickItems rebinds every cell from QuickSelectSettings, and it runs on resume, on any
 * preference change, on item-change callbacks, and after clicks and picker results. Clicking a
 * built-in cell stores its slot number; clicking an empty custom cell opens the app picker, whose
 * result triggers a scale-in animation and a hint toast shown at most three times. Long-pressing a
 * filled custom cell opens a remove/replace menu. On create it starts MrTService and records the
 * current music volume.
 */
package com.qihoo360.smartkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.qihoo360.smartkey.otherapp.SelectOtherAppActivity;
import com.qihoo360.smartkey.receiver.NotificationPendingReceiver;
import com.qihoo360.smartkey.service.AppUpgradeService;
import com.qihoo360.smartkey.service.MrTService;

import unnamed.AppUtils;
import unnamed.CancelListener;
import unnamed.FunctionItem;
import unnamed.ItemChangeListener;
import unnamed.ItemClickListener;
import unnamed.ItemViewHolder;
import unnamed.LayoutChangeListener;
import unnamed.Logger;
import unnamed.QuickSelectSettings;
import unnamed.SystemDialogReceiver;

public class SmartKeyMainSquaredActivity extends BaseFragmentActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, View.OnLongClickListener,
        ItemChangeListener {

    private String downloadUrl;
    private Intent serviceIntent;
    private SharedPreferences prefs;
    private Toast toast;
    private boolean noCheckAgain;

    private SystemDialogReceiver systemDialogReceiver;

    /**
     * Array order defines the grid index used throughout (bindItemView, onClick, funcNames,
     * EXTRA_INDEX); entries 7 to 9 are the custom cells at indices 6 to 8.
     */
    private static final int[] quickSelectItemIds = { R.id.quick_select_func_item_1, R.id.quick_select_func_item_2, R.id.quick_select_func_item_3,
            R.id.quick_select_func_item_4, R.id.quick_select_func_item_5, R.id.quick_select_func_item_6, R.id.quick_select_func_item_7,
            R.id.quick_select_func_item_8, R.id.quick_select_func_item_9 };

    private static final int[] leftViewIds = { R.id.left_first_view, R.id.left_two_view, R.id.left_three_view, };

    /**
     * Indexed by grid index. The last three are placeholder labels that bindItemView replaces with
     * the assigned app's label.
     */
    private final String[] funcNames = { "智键相机", "闪拍", "手机加速", "手电筒", "录音", "Home键", "自定义", "自定义", "自定义" };

    private ImageView moreImage;

    /**
     * Prevents stacking remove/replace menus; it is set on the first long press and stays true
     * until setLongPressShown clears it.
     */
    private boolean longPressShown;

    public SmartKeyMainSquaredActivity() {
        // The base class receives the title string resource.
        super(R.string.app_name);
        this.noCheckAgain = false;
    }

    public static void refreshActivity(SmartKeyMainSquaredActivity activity) {
        activity.refreshQuickItems();
    }

    /**
     * Reuses the single Toast built in onCreate, so a new hint replaces the text of one already on
     * screen instead of queueing another.
     */
    private void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

    /**
     * 绑定一个功能格子；若选中的自定义应用被重置，返回 false 以便重新刷新
     */
    private boolean bindItemView(int index, View view) {
        boolean result = true;
        // A fresh holder is created on every bind and stored as the view tag; onClick and
        // onLongClick read the grid index back from it.
        ItemViewHolder holder = new ItemViewHolder(null);
        holder.index = index;
        holder.background = view.findViewById(R.id.vBackground);
        holder.checked = ((TextView) view.findViewById(R.id.tvChecked));
        holder.borderTop = view.findViewById(R.id.vBorderTop);
        holder.borderBottom = view.findViewById(R.id.vBorderBottom);
        holder.borderLeft = view.findViewById(R.id.vBorderLeft);
        holder.borderRight = view.findViewById(R.id.vBorderRight);
        holder.icon = ((ImageView) view.findViewById(R.id.ivIcon));
        holder.name = ((TextView) view.findViewById(R.id.tvName));
        view.setTag(holder);
        FunctionItem functionItem = null;
        int selectionMoved = 0;
        boolean selected = false;

        // Maps the stored slot to the cell that gets the check; this is the inverse of onClick,
        // e.g. slot 3 marks index 0, and clicking index 0 stores slot 3. Slots above 5 mark a cell
        // only when isCustomSlot accepts them, using getSlotItemIndex.
        int slot = QuickSelectSettings.getCurrentSlot();
        switch (slot) {
        case 0:
            selected = index == 1;
            break;
        case 1:
            selected = index == 3;
            break;
        case 2:
            selected = index == 5;
            break;
        case 3:
            selected = index == 0;
            break;
        case 4:
            selected = index == 4;
            break;
        case 5:
            selected = index == 2;
            break;
        default:
            if (QuickSelectSettings.isCustomSlot(slot)) {
                selected = index == QuickSelectSettings.getSlotItemIndex(slot);
            }
        }

        // Borders turn INVISIBLE so they keep their layout space, while the background is GONE and
        // takes none.
        if (selected) {
            holder.checked.setVisibility(View.VISIBLE);
            holder.borderTop.setVisibility(View.VISIBLE);
            holder.borderBottom.setVisibility(View.VISIBLE);
            holder.borderLeft.setVisibility(View.VISIBLE);
            holder.borderRight.setVisibility(View.VISIBLE);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
            holder.borderTop.setVisibility(View.INVISIBLE);
            holder.borderBottom.setVisibility(View.INVISIBLE);
            holder.borderLeft.setVisibility(View.INVISIBLE);
            holder.borderRight.setVisibility(View.INVISIBLE);
            holder.background.setVisibility(View.GONE);
        }
        switch (index) {
        case 0:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_camera_normal);
            break;
        case 1:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_camera);
            break;
        case 2:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_speedup);
            break;
        case 3:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_flashlight);
            break;
        case 4:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_record);
            break;
        case 5:
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_home);
            break;
        case 6:
        case 7:
        case 8:
            // Three outcomes for a custom cell: no item shows the add icon, an installed app shows
            // its icon, and a missing app depends on isReplaceable.
            functionItem = QuickSelectSettings.getFunctionItem(index);
            if (functionItem == null) {
                holder.icon.setImageResource(R.drawable.quick_select_func_icon_add);
                break;
            }
            if (AppUtils.isPackageInstalled(this, functionItem.packageName)) {
                try {
                    // If the package lookup fails here, the icon keeps whatever image it had
                    // before.
                    holder.icon.setImageDrawable(AppUtils.getAppIcon(this, functionItem.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                }
                break;
            }
            // When the item isn't replaceable, functionItem stays set, so the label branch below
            // still runs. Otherwise the cell falls back to the add icon, and if it held the
            // selection, the selection moves to slot 3 (grid index 0) and the cell is flagged for
            // a full redraw.
            if (!QuickSelectSettings.isReplaceable(index))
                break;
            holder.icon.setImageResource(R.drawable.quick_select_func_icon_add);
            functionItem = null;
            if (!selected)
                break;
            QuickSelectSettings.selectFunction(3);
            selectionMoved = 1;
            break;
        default:
            break;
        }

        holder.name.setText(funcNames[index]);
        // Indices 6–8 start light grey; the branch below darkens them when an app label is shown.
        if (index > 5) {
            holder.name.setTextColor(Color.rgb(227, 227, 227));
        }
        if (functionItem != null) {
            try {
                String label = AppUtils.getAppLabel(this, functionItem.packageName);
                if (label != null) {
                    // Strips leading ordinary spaces, ideographic spaces (U+3000) and no-break
                    // spaces (U+00A0), and stops on an empty string; a null label becomes "".
                    while ((!label.isEmpty()) && (((label.charAt(0) == ' ') || (label.charAt(0) == 12288) || (label.charAt(0) == 160))))
                        label = label.substring(1);
                } else
                    label = "";

                // Labels over five chars are cut by an estimated width: ASCII counts 0.6 and other
                // chars count 1.0, and the char that brings the width to 5 is dropped.
                // "Calculator" reaches 4.8 after eight chars and 5.4 on the ninth, so it shows
                // "Calculat"; six CJK chars reach 5.0 on the fifth, so four are shown.
                if (label.length() > 5) {
                    char[] chars = label.toCharArray();
                    float width = 0.0F;
                    int end = 0;
                    while (end < chars.length) {
                        if (chars[end] < 128)
                            width = (float) (width + 0.6D);
                        else
                            width += 1.0F;

                        if (width >= 5.0F)
                            break;
                        end++;
                    }

                    holder.name.setText(label.substring(0, end));
                } else {
                    holder.name.setText(label);
                }
                holder.name.setTextColor(Color.rgb(93, 93, 93));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // False makes refreshQuickItems restart the whole pass, because the stored selection
        // changed in the middle of binding.
        if (selectionMoved != 0) {
            result = false;
        }

        return result;
    }

    public static boolean setLongPressShown(SmartKeyMainSquaredActivity activity, boolean shown) {
        activity.longPressShown = shown;
        return shown;
    }

    /**
     * The ids for items 7–9 are grid indices 6–8 in quickSelectItemIds.
     */
    private boolean isCustomItem(int id) {
        boolean result = false;

        switch (id) {
        case R.id.quick_select_func_item_7:
        case R.id.quick_select_func_item_8:
        case R.id.quick_select_func_item_9:
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    private void initViews() {
        this.moreImage = ((ImageView) findViewById(R.id.image_more));
        this.moreImage.setOnClickListener(this);

        for (int i = 0; i < leftViewIds.length; ++i) {
            View v = findViewById(leftViewIds[i]);

            // Each left view gets its own LayoutChangeListener, which holds this activity.
            v.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
    }

    private void chooseApp(int index) {
        FunctionItem functionItem = QuickSelectSettings.getFunctionItem(index);
        // An empty slot opens the picker with request code 90 and the index in EXTRA_INDEX;
        // NO_HISTORY drops the picker from the back stack once it is left, and its result arrives
        // in the RESULT_OK branch of onActivityResult.
        if (functionItem == null) {
            Intent intent = new Intent(this, SelectOtherAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("EXTRA_INDEX", index);
            startActivityForResult(intent, 90);
            overridePendingTransition(R.anim.activity_in_from_right, 0);
        } else if (QuickSelectSettings.selectFunction(QuickSelectSettings.getSlotForIndex(index))) {
            try {
                AppUtils.getAppLabel(this, functionItem.packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    private void refreshQuickItems() {
        View[] views = new View[quickSelectItemIds.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = findViewById(quickSelectItemIds[i]);
            views[i].setOnClickListener(this);
            // Only custom cells with an assigned app accept long presses. The others are made
            // non-long-clickable explicitly, because setOnLongClickListener on an earlier pass
            // turned that on.
            if ((isCustomItem(quickSelectItemIds[i]))
                    && (QuickSelectSettings.getFunctionItem(i) != null))
                views[i].setOnLongClickListener(this);
            else {
                views[i].setLongClickable(false);
            }
            // On false, the recursive call rebinds every cell from index 0 under the new
            // selection, and the break stops this outer pass so no cell is bound twice.
            if (bindItemView(i, views[i]))
                continue;
            refreshQuickItems();
            break;
        }
    }

    private void showItemMenu(int index) {
        // The menu listener gets the grid index, and cancelling the dialog goes to CancelListener.
        new AlertDialog.Builder(this).setItems(new String[] { "移除", "替换" }, new ItemClickListener(this, index))
                .setOnCancelListener(new CancelListener(this)).show();
    }

    @Override
    public void onItemChanged(int changed) {
        Logger.log("SmartKeyMainSquaredActivity", " listener = " + changed);
        refreshQuickItems();
    }

    public void startMrtService() {
        this.serviceIntent = new Intent(this, MrTService.class);
        this.serviceIntent.putExtra("REVIVE_TYPE", "!OTHERS!");
        startService(this.serviceIntent);
        Logger.log("SmartKeyMainSquaredActivity", " service is running");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with result 101 starts AppUpgradeService with downloadUrl.
        if ((requestCode == 100) && (resultCode == 101)) {
            Logger.log("SmartKeyMainSquaredActivity", "################it will download apk");
            Intent upgradeIntent = new Intent();
            upgradeIntent.putExtra("downloadUrl", this.downloadUrl);
            upgradeIntent.setClass(getApplicationContext(), AppUpgradeService.class);
            startService(upgradeIntent);
        } else if (resultCode == RESULT_OK) {
            refreshQuickItems();
            if (data != null) {
                // The default of -1 skips the animation; any other value indexes
                // quickSelectItemIds directly, so it must be between 0 and 8.
                int index = data.getIntExtra("EXTRA_INDEX", -1);
                if (index != -1) {
                    View itemView = findViewById(quickSelectItemIds[index]);
                    if (itemView != null) {
                        ImageView iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
                        if (iconView != null) {
                            // Grows the icon from zero to full size about its centre over one
                            // second; the overshoot interpolator briefly passes full size before
                            // it settles.
                            ScaleAnimation animation = new ScaleAnimation(
                                    0.0F, 1.0F, 0.0F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
                            animation.setDuration(1000L);
                            animation.setInterpolator(new OvershootInterpolator());
                            iconView.startAnimation(animation);
                        }
                    }
                }
            }

            int launchCount = QuickSelectSettings.getLaunchCount();
            // Counts 0, 1 and 2 each show the hint and store 1, 2 and 3. onLongClick stores 3
            // directly, so someone who has already long-pressed never sees the hint again.
            if (launchCount < 3) {
                showToast("长按可删除，替换自定义");
                QuickSelectSettings.setLaunchCount(++launchCount);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.image_more) {
            getSlidingMenu().e();
        } else if (view.getTag() instanceof ItemViewHolder) {
            ItemViewHolder tag = (ItemViewHolder) view.getTag();

            // Grid index to slot number, the inverse of the mapping in bindItemView; indices 6–8
            // go through chooseApp instead.
            switch (tag.index) {
            case 0:
                QuickSelectSettings.selectFunction(3);
                break;
            case 1:
                QuickSelectSettings.selectFunction(0);
                break;
            case 2:
                QuickSelectSettings.selectFunction(5);
                break;
            case 3:
                QuickSelectSettings.selectFunction(1);
                break;
            case 4:
                QuickSelectSettings.selectFunction(4);
                break;
            case 5:
                QuickSelectSettings.selectFunction(2);
                break;
            case 6:
            case 7:
            case 8:
                chooseApp(tag.index);
                break;
            default:
                break;
            }

            // Redraws right after any cell click so the check moves at once.
            this.refreshQuickItems();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smart_key_main_square);
        // The listener and the receiver registered here are both released in onDestroy.
        QuickSelectSettings.registerListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
        systemDialogReceiver = new SystemDialogReceiver(this);
        registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The music stream volume is stored in this private RADIO_SELECT file below; commit writes
        // it synchronously.
        this.prefs = getSharedPreferences("RADIO_SELECT", MODE_PRIVATE);
        noCheckAgain = getIntent().getBooleanExtra("ok_no_check_again", false);
        startMrtService();
        initViews();
        toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.log("SmartKeyMainSquaredActivity", "SmartKeyActivity init int get volume = " + volume);
        prefs.edit().putInt("current_volume_preference", volume).commit();
    }

    protected void onDestroy() {
        Logger.log("SmartKeyMainSquaredActivity", "onDestroy");
        // Releases the receiver and the listener taken in onCreate.
        unregisterReceiver(systemDialogReceiver);
        QuickSelectSettings.unregisterListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returns true for BACK and MENU on key down, so the framework's own key-down handling for
        // them is skipped; onKeyUp acts on them.
        if ((keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_MENU)) {
            result = super.onKeyDown(keyCode, event);
        } else {
            result = true;
        }

        return result;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("SmartKeyMainSquaredActivity", " onKeyUp ");
        // Only the first, non-repeated BACK event acts: it calls e() on the sliding menu when f()
        // is true and otherwise finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            SlidingMenu menu = getSlidingMenu();
            if (menu.f()) {
                menu.e();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            getSlidingMenu().e();
        }

        return super.onKeyUp(keyCode, event);
    }

    public boolean onLongClick(View view) {
        ItemViewHolder tag = (ItemViewHolder) view.getTag();
        // Returning true consumes the long press, so the cell's click is not also delivered.
        if (!longPressShown) {
            showItemMenu(tag.index);
            longPressShown = true;
        }
        QuickSelectSettings.setLaunchCount(3);
        return true;
    }

    protected void onPause() {
        Logger.log("SmartKeyMainSquaredActivity", "onPause");
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        Logger.log("SmartKeyMainSquaredActivity", "onResume");
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        Logger.log("SmartKeyMainSquaredActivity", " density = " + metrics.densityDpi);
        // Registers this activity with NotificationPendingReceiver on every resume.
        NotificationPendingReceiver.setListener(this);
        // Rebinds on every resume so changes made while the screen was away are shown.
        refreshQuickItems();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Logger.log("SmartKeyMainSquaredActivity", "active = " + audioManager.isMusicActive());
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change redraws the grid, not only changes to the selection.
        refreshQuickItems();
    }

    protected void onStop() {
        Logger.log("SmartKeyMainSquaredActivity", "onStop");
        super.onStop();
    }
}
