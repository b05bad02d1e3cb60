/*
 * Activity that shows over the lock screen and lays out a quick-access panel. The panel holds five
 * resolver toggles, a flashlight cell, several panel buttons and up to six app slots loaded from
 * CounterStore. onCreate builds the resolvers and the flashlight listener before initViews,
 * because binding reads each resolver's icon and the flashlight state. Resolvers register in
 * onResume and unregister in onDestroy, and their change callbacks reach the icon listener
 * classes, which redraw the paired TextView. App slots are refilled by reloadItems after an app is
 * added in onActivityResult or removed through the long-press menu.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;
import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.qihoo360.smartkey.action.quickswitcher.resolver.FifthSwitchResolver;
import com.qihoo360.smartkey.action.quickswitcher.resolver.FirstSwitchResolver;
import com.qihoo360.smartkey.action.quickswitcher.resolver.FourthSwitchResolver;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SecondSwitchResolver;
import com.qihoo360.smartkey.action.quickswitcher.resolver.WifiResolver;
import com.qihoo360.smartkey.data.CounterStore;
import com.qihoo360.smartkey.util.ActivityUtil;
import com.dalrivo.framework.flashlight.FlashlightListener;
import com.dalrivo.framework.flashlight.FlashlightManager;

import java.util.List;

import lib.common.DeviceInfo;
import lib.common.NetworkUtil;

public class QuickAccessPanelActivity extends Activity {

    /**
     * The handler is created when the activity is constructed on the main thread, so posted
     * actions run on the UI thread after the current click callback returns.
     */
    Handler handler = new Handler();

    /**
     * This array and SLOT_TEXT_IDS are parallel. refreshSlots loops over this array's length and
     * uses the same index into both, so the two must keep the same length and order.
     */
    private static final int[] SLOT_CONTAINER_IDS = new int[] {
            R.id.quick_access_slot_1_container, R.id.quick_access_slot_2_container,
            R.id.quick_access_slot_3_container, R.id.quick_access_slot_4_container,
            R.id.quick_access_slot_5_container, R.id.quick_access_slot_6_container
    };

    private static final int[] SLOT_TEXT_IDS = new int[] {
            R.id.quick_access_slot_1, R.id.quick_access_slot_2,
            R.id.quick_access_slot_3, R.id.quick_access_slot_4,
            R.id.quick_access_slot_5, R.id.quick_access_slot_6
    };

    /**
     * Slot order follows the order of this list. refreshSlots and updateEmptyState call size() on
     * it without a null check, so it must be loaded before initViews.
     */
    private List<LauncherSetting> launcherItems;

    /**
     * The width and height are taken in initViews from the add icon. getItemIcon bounds every app
     * icon to them, so all slots draw at the same size. Both stay 0 until initViews runs.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * The field starts as true, and onCreate replaces it with the camera-flash feature check. Only
     * FlashStateListener reads it; the initial icon in bindResolverViews does not.
     */
    boolean hasFlash = true;
    private FlashlightManager stateManager;

    FirstSwitchResolver firstResolver;

    SecondSwitchResolver secondResolver;

    /**
     * This dialog is built in showPanelDialog. The dismiss listeners use it without a null check,
     * which works because they hang on views inside this same dialog.
     */
    AlertDialog itemDialog;

    /**
     * 第一个快捷设置的控件
     */
    TextView firstResolverView;

    /**
     * 第二个快捷设置的控件
     */
    TextView secondResolverView;

    /**
     * Like the two views above, each resolver view is assigned in bindResolverViews. The icon
     * listeners write to them, so they are null until initViews has run.
     */
    TextView thirdResolverView;

    TextView fourthResolverView;

    TextView fifthResolverView;

    TextView flashStateView;

    WifiResolver thirdResolver;

    FourthSwitchResolver fourthResolver;

    FifthSwitchResolver fifthResolver;

    /**
     * This menu is set by showItemMenu and cleared in onPause. ItemLongClickListener checks it so
     * that only one menu shows at a time.
     */
    AlertDialog itemMenuDialog;

    /**
     * Each listener is created once and shared by every slot. Each slot's tag tells the shared
     * listener which app that slot belongs to.
     */
    private OnClickListener itemClickListener = new LauncherItemClickListener(
            this);

    private OnClickListener addClickListener = new AddItemClickListener(
            this);

    private OnLongClickListener itemLongClickListener = new ItemLongClickListener(
            this);

    private FlashlightListener stateListener = new FlashStateListener(
            this);

    /**
     * The label starts as the empty-slot string. It is replaced only when the item is non-null
     * with a non-empty package and the lookup succeeds. A NameNotFoundException, such as for an
     * uninstalled app, keeps the default string.
     */
    private String getItemLabel(LauncherSetting item) {
        String label = getResources().getString(
                R.string.quick_switcher_launcher_empty);
        if (item != null
                && !TextUtils.isEmpty(item.getPackageName())) {
            try {
                label = NetworkUtil
                        .getActivityLabel(this,
                                item.getPackageName(),
                                item.getClassName());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return label;
    }

    /**
     * The default activity icon is the fallback. Both it and any looked-up icon get bounds of
     * iconWidth by iconHeight. This matters because refreshSlots draws them with
     * setCompoundDrawables, which uses the drawable's own bounds rather than its intrinsic size.
     */
    private Drawable getItemIcon(LauncherSetting item) {
        Drawable icon = getPackageManager()
                .getDefaultActivityIcon();
        icon.setBounds(0, 0, iconWidth, iconHeight);
        if (item != null
                && !TextUtils.isEmpty(item.getPackageName())) {
            try {
                icon = NetworkUtil
                        .getActivityIcon(this, item.getPackageName(),
                                item.getClassName());
                icon.setBounds(0, 0, iconWidth, iconHeight);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return icon;
    }

    private void initViews() {
        // 先获取"添加"按钮的大小
        // 因为"已安装的应用"的图标是变化的，所以利用这个变量確保图标显示不变形
        Drawable addIcon = getResources().getDrawable(
                R.drawable.quick_access_add);
        iconWidth = addIcon.getIntrinsicWidth();
        iconHeight = addIcon.getIntrinsicHeight();

        // The QR panel and the scanner button get different handlers. The button goes through
        // QrcodeScanClickListener and may show the panel dialog first.
        findViewById(R.id.qrcode_scan_panel).setOnClickListener(new LaunchIntentClickListener(this));
        findViewById(R.id.start_qrcode_scanner_button).setOnClickListener(new QrcodeScanClickListener(this));

        // bindResolverViews needs the resolvers and stateManager from onCreate. refreshSlots and
        // updateEmptyState need launcherItems, so initViews must run at the end of onCreate.
        bindResolverViews();
        refreshSlots();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // 未看过提示且没有应用时显示提示；已有应用时直接记为已看过
        final boolean firstTime = !SmartKeyConfig.isQuickAccessHintShown()
                && launcherItems.size() == 0;
        if (firstTime) {
            final View emptyView = findViewById(R.id.quick_access_empty);
            final View firstSlotView = findViewById(R.id.quick_access_slot_1);
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps slot 1's space in the layout while the hint is
            // shown over it.
            firstSlotView.setVisibility(View.INVISIBLE);
            final Button closeButton = (Button) findViewById(R.id.quick_access_close_button);
            // Both the close button and the Back key in onKeyUp undo the same three steps: hide
            // the hint, show slot 1 and set the hint flag.
            closeButton.setOnClickListener(new HideHintAndShowListener(this, emptyView, firstSlotView));
        } else {
            if (!SmartKeyConfig.isQuickAccessHintShown()
                    && launcherItems.size() > 0) {
                SmartKeyConfig.setQuickAccessHintShown(true);
            }
        }
    }

    final void showItemMenu(final LauncherSetting setting) {
        // The first entry of the menu array removes the item, because RemoveItemDialogListener
        // acts only on position 0. The title is the app's label, or the empty-slot string if
        // lookup fails.
        itemMenuDialog = new AlertDialog.Builder(this)//
                .setItems(R.array.quick_switcher_launcher_item_menu,
                        new RemoveItemDialogListener(
                                this, setting))
                .setTitle(getItemLabel(setting))
                .show();

        // The field is reassigned on every call, and ItemLongClickListener keeps a second call
        // from happening while a menu is still showing.
        itemMenuDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Each view is paired with a resolver: view 1 with thirdResolver, 2 with firstResolver's state
     * icon, 3 with secondResolver, 4 with fifthResolver and 5 with fourthResolver. The icon
     * listeners use the same pairs, so changing one side means changing the other. The click and
     * long-click targets are the containers, not the text views.
     */
    private void bindResolverViews() {
        View firstContainer = findViewById(R.id.quick_access_container_1);
        firstContainer.setOnClickListener(new ResolverTriggerClickListener(this));
        firstContainer.setOnLongClickListener(new WifiSettingsLongClickListener(this));
        firstResolverView = (TextView) findViewById(R.id.quick_access_1);
        firstResolverView.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(thirdResolver.getIconResId()), null, null);

        View secondContainer = findViewById(R.id.quick_access_container_2);
        secondContainer.setOnClickListener(new SecondContainerClickListener(this));
        secondContainer.setOnLongClickListener(new SecondContainerLongClickListener(this));
        secondResolverView = (TextView) findViewById(R.id.quick_access_2);
        secondResolverView.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(firstResolver.getStateIconResId()), null, null);

        View thirdContainer = findViewById(R.id.quick_access_container_3);
        thirdContainer.setOnClickListener(new ThirdContainerClickListener(this));
        thirdContainer.setOnLongClickListener(new ThirdContainerLongClickListener(this));
        thirdResolverView = (TextView) findViewById(R.id.quick_access_3);
        thirdResolverView.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(secondResolver.getIconResId()), null, null);

        findViewById(R.id.quick_access_setting_panel).setOnClickListener(new SettingPanelClickListener(this));

        View fourthContainer = findViewById(R.id.quick_access_container_4);
        fourthContainer.setOnClickListener(new FourthContainerClickListener(this));
        fourthContainer.setOnLongClickListener(new FourthContainerLongClickListener(this));
        fourthResolverView = (TextView) findViewById(R.id.quick_access_4);
        fourthResolverView.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(fifthResolver.getIconResId()), null, null);

        View fifthContainer = findViewById(R.id.quick_access_container_5);
        fifthContainer.setOnClickListener(new FifthContainerClickListener(this));
        fifthContainer.setOnLongClickListener(new FifthContainerLongClickListener(this));
        fifthResolverView = (TextView) findViewById(R.id.quick_access_5);
        fifthResolverView.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(fourthResolver.getIconResId()), null, null);

        findViewById(R.id.quick_access_container_6).setOnClickListener(new FlashClickListener(this));

        flashStateView = (TextView) findViewById(R.id.quick_access_6);
        // Flashlight state 0 draws the off icon and state 1 the on icon. Any other value keeps the
        // layout's own drawable until FlashStateListener receives an event.
        switch (stateManager.getState().getValue()) {
        case 0:
            flashStateView.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources()
                            .getDrawable(R.drawable.quickswitcher_flash_off),
                    null, null);
            break;
        case 1:
            flashStateView.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources()
                            .getDrawable(R.drawable.quickswitcher_flash_on),
                    null, null);
            break;
        }

        // The panel with this id runs the boost action through BoostClickListener.
        findViewById(R.id.wifi_settings_panel).setOnClickListener(new BoostClickListener(this));
    }

    /**
     * Slots before the list size show an app, the slot at the size shows the add button, and later
     * slots are hidden and unclickable. For example, with 2 apps, slots 1–2 are apps, slot 3 is
     * the add button and slots 4–6 are hidden. With 6 apps, all six are apps and no add slot
     * appears. Any apps beyond six are not shown.
     */
    private void refreshSlots() {
        int size = launcherItems.size();

        for (int index = 0; index < SLOT_CONTAINER_IDS.length; index++) {
            if (index < size) {
                TextView slotNameView = (TextView) findViewById(SLOT_TEXT_IDS[index]);
                slotNameView.setText(getItemLabel(launcherItems.get(index)));
                // setCompoundDrawables uses the bounds that getItemIcon set. The add icon below
                // uses intrinsic bounds, which gives the same size because the app icon size was
                // taken from that add icon.
                slotNameView.setCompoundDrawables(null,
                        getItemIcon(launcherItems.get(index)), null, null);
                slotNameView.setVisibility(View.VISIBLE);

                View slot = findViewById(SLOT_CONTAINER_IDS[index]);
                slot.setOnClickListener(itemClickListener);
                slot.setOnLongClickListener(itemLongClickListener);
                // The tag is what LauncherItemClickListener and ItemLongClickListener read to know
                // which app a slot holds.
                slot.setTag(launcherItems.get(index));
            } else if (index == size) {
                TextView slotNameView = (TextView) findViewById(SLOT_TEXT_IDS[index]);
                slotNameView.setText(R.string.quick_access_panel_add);
                slotNameView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.quick_access_add),
                        null, null);
                slotNameView.setVisibility(View.VISIBLE);

                View slot = findViewById(SLOT_CONTAINER_IDS[index]);
                slot.setOnClickListener(addClickListener);
                // The slot clears its long-click handler, so the add button can't open the remove
                // menu.
                slot.setOnLongClickListener(null);
            } else if (index > size) {
                TextView slotNameView = (TextView) findViewById(SLOT_TEXT_IDS[index]);
                slotNameView.setVisibility(View.GONE);

                View slot = findViewById(SLOT_CONTAINER_IDS[index]);
                slot.setOnClickListener(null);
                slot.setOnLongClickListener(null);
            }
        }
    }

    /**
     * The list is re-read from the store and the slots are redrawn. The first-run hint is not
     * re-evaluated here.
     */
    public void reloadItems() {
        launcherItems = CounterStore
                .getLaunchers(
                        "~");

        refreshSlots();
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish() sets the exit animation for the panel and disables the
        // enter animation of whatever is shown next.
        overridePendingTransition(0, R.anim.quick_switcher_finish_exit);
    }

    /**
     * 增加一个桌面快捷方式应用
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request code 90 are handled. Every other result is ignored
        // apart from the super call.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 90) {
            if (data != null
                    && data.hasExtra("EXTRA_SELECTED_COMPONENT")) {
                String packageName = data
                        .getStringExtra("EXTRA_SELECTED_COMPONENT");
                // Both the package and class extras must be non-empty. If either is missing or
                // empty, nothing is stored.
                if (!TextUtils.isEmpty(packageName)) {
                    String className = data
                            .getStringExtra("EXTRA_SELECTED_CLASS_NAME");
                    if (!TextUtils.isEmpty(className)) {
                        // The id is the fixed prefix followed by package/class. For example,
                        // package a.b with class a.b.Main gives the prefix plus a.b/a.b.Main, so
                        // each app component maps to one id.
                        LauncherSetting launcherSetting = new LauncherSetting(
                                "~:"
                                        + packageName
                                        + "/"
                                        + className,
                                "~",
                                packageName, className);
                        // The creation time is set to the current wall-clock milliseconds before
                        // the item is stored. reloadItems then shows the new slot right away.
                        launcherSetting.setCreateTime(System.currentTimeMillis());
                        CounterStore.addLauncher(launcherSetting);
                        reloadItems();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the panel appear over the lock screen and turn the screen on when it
        // opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.quick_access_panel);
        // Each resolver gets an icon listener that writes to a resolver view. Those views exist
        // only after initViews, which runs at the end of this method.
        firstResolver = new FirstSwitchResolver(
                this, new FirstResolverIconListener(
                        this));
        secondResolver = new SecondSwitchResolver(
                this, new SecondResolverIconListener(
                        this));
        thirdResolver = new WifiResolver(
                this, new ThirdResolverIconListener(
                        this));
        fourthResolver = new FourthSwitchResolver(
                this, new FourthResolverIconListener(
                        this));
        fifthResolver = new FifthSwitchResolver(
                this, new FifthResolverIconListener(
                        this));

        launcherItems = CounterStore
                .getLaunchers(
                        "~");

        // The listener added here is removed in onDestroy. Its callbacks touch flashStateView,
        // which bindResolverViews assigns.
        stateManager = FlashlightManager.getInstance();
        stateManager.addListener(stateListener);

        // The feature check replaces the default of true before any icon is drawn.
        hasFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // All five resolvers registered in onResume are released here, and the flashlight listener
        // added in onCreate is removed.
        firstResolver.unregister();
        secondResolver.unregister();
        thirdResolver.unregister();
        fifthResolver.unregister();
        fourthResolver.unregister();
        stateManager.removeListener(stateListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back while the first-run hint is showing closes only the hint and consumes the key.
        // Otherwise the default handling runs. isShown is false if the hint or any ancestor is
        // hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View emptyView = findViewById(R.id.quick_access_empty);
            if (emptyView.isShown()) {
                emptyView.setVisibility(View.GONE);
                findViewById(R.id.quick_access_slot_1).setVisibility(View.VISIBLE);
                SmartKeyConfig.setQuickAccessHintShown(true);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The item menu is closed when the activity pauses. The field is nulled so that
        // ItemLongClickListener can open a fresh menu after resuming.
        if (itemMenuDialog != null) {
            itemMenuDialog.dismiss();
            itemMenuDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register() runs on every resume, while unregister() runs only in onDestroy.
        firstResolver.register();
        secondResolver.register();
        thirdResolver.register();
        fifthResolver.register();
        fourthResolver.register();

        ActivityUtil.onActivityResume(this);
    }

    /**
     * The dialog is shown only when the panel-dialog flag is unset and both service checks pass.
     * The method returns true if it showed the dialog, in which case the caller leaves its action
     * to the listener on the dialog's item. Once the flag is set, every later call returns false
     * and the caller acts directly.
     */
    boolean showPanelDialog(OnClickListener listener) {
        boolean hasAccess = DeviceInfo.hasAccessService(this,
                false);
        boolean isActive = DeviceInfo.isServiceActive(this,
                false);

        if (!SmartKeyConfig.isPanelDialogShown() && hasAccess && isActive) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.single_item_dialog, null);
            layout.findViewById(R.id.single_item_dialog_item_container)
                    .setOnClickListener(listener);
            layout.findViewById(R.id.single_item_dialog_closed_container)
                    .setOnClickListener(new DismissDialogListener(this));
            itemDialog = new AlertDialog.Builder(this).create();
            // Zero spacing is passed so the inflated layout fills the dialog's content area.
            itemDialog.setView(layout, 0, 0, 0, 0);
            itemDialog.show();
            SmartKeyConfig.setPanelDialogShown(true);
            return true;
        }
        return false;
    }

}
