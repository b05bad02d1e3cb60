/*
 * Full-screen prompt that asks whether the headset jack holds headphones or the key accessory. It
 * is shown only when no main choice is stored and the sticky headset broadcast reports a plug. A
 * static PendingIntent, guarded by the class lock, lets other code reopen the activity after a
 * delay through startAlarm, and onResume cancels any pending reopen. The dialog closes and the
 * activity finishes as soon as the MAIN_SELECT preference changes. A static retry counter is
 * exposed through getRetryCount and decrementRetryCount and is restored to 10 by every finish.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import unnamed.CloseDialogReceiver;
import unnamed.DialogClickListener;
import unnamed.DialogHandler;
import unnamed.HeadsetPlugReceiver;
import unnamed.Logger;
import unnamed.QuickSelectSettings;
import unnamed.RequestCodeGenerator;

public class SelectModeActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    /** 计数，finish 时重置为 10 */
    private static int retryCount = 10;

    private AlertDialog dialog;
    private int mode = 0;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread whichever thread
     * sends them.
     */
    private Handler handler = new DialogHandler(this, Looper.getMainLooper());
    private final BroadcastReceiver headsetPlugReceiver = new HeadsetPlugReceiver(this);
    private CloseDialogReceiver closeDialogReceiver;
    private DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this);
    /**
     * Cached relaunch intent, built lazily in setAlarm and cleared in cancelAlarm; both run under
     * the SelectModeActivity.class lock, so creating and cancelling it can't interleave across
     * threads.
     */
    private static PendingIntent alarmIntent = null;

    public static int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the value it stores, like the other static setters here.
     */
    public static int setMode(SelectModeActivity activity, int newMode) {
        activity.mode = newMode;
        return newMode;
    }

    public static AlertDialog getDialog(SelectModeActivity activity) {
        return activity.dialog;
    }

    public static AlertDialog setDialog(SelectModeActivity activity, AlertDialog newDialog) {
        activity.dialog = newDialog;
        return newDialog;
    }

    /**
     * Removes the scheduled alarm and also cancels the PendingIntent itself, so the next setAlarm
     * builds a fresh one with a new request code; it does nothing harmful when no alarm is
     * pending.
     */
    private static void cancelAlarm(Context context) {
        synchronized (SelectModeActivity.class) {
            if (SelectModeActivity.alarmIntent != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .cancel(SelectModeActivity.alarmIntent);
                SelectModeActivity.alarmIntent.cancel();
            }
            SelectModeActivity.alarmIntent = null;
        }
    }

    public static void startAlarm(Context context, int delayUnits) {
        setAlarm(context, delayUnits);
    }

    public static int decrementRetryCount() {
        return retryCount--;
    }

    public static DialogInterface.OnClickListener getDialogClickListener(SelectModeActivity activity) {
        return activity.dialogClickListener;
    }

    /**
     * 延迟时间启动本Activity
     */
    private static void setAlarm(Context context, int delayUnits) {
        // Reuses the cached PendingIntent when there is one, and AlarmManager.set with the same
        // PendingIntent replaces the earlier alarm, so repeated calls reschedule rather than
        // stack. The delay is delayUnits times 15 s in long arithmetic, e.g. 4 gives
        // elapsedRealtime plus 60000 ms, and the WAKEUP type fires even while the device sleeps.
        synchronized (SelectModeActivity.class) {
            if (SelectModeActivity.alarmIntent == null) {
                Intent activityIntent = new Intent(context, SelectModeActivity.class);
                // NEW_TASK is needed because the launch comes from the alarm rather than from an
                // activity; EXCLUDE_FROM_RECENTS keeps the prompt out of the recent-apps list.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                SelectModeActivity.alarmIntent = PendingIntent.getActivity(context,
                        RequestCodeGenerator.nextRequestCode(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delayUnits * 15000L, SelectModeActivity.alarmIntent);
        }
    }

    public static int getMode(SelectModeActivity activity) {
        return activity.mode;
    }

    public void finish() {
        super.finish();
        // Reset after super.finish, so every exit that goes through finish restores the counter to
        // 10.
        SelectModeActivity.retryCount = 10;
    }

    public void onAttachedToWindow() {
        // These flags let the prompt wake the display and appear over the lock screen, and they
        // keep the screen on while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("tangwei", "SelectModeActivity.onCreate() -- isComplete=%b", getIntent()
                .getBooleanExtra("isBootComplete", false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        // ACTION_HEADSET_PLUG is sticky, so registerReceiver returns the last plug intent, or null
        // if none was sent; an extra "state" of 0 means nothing is plugged in.
        Intent headphoneIntent = registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // 如果已经选中模式或耳机孔未插入，直接退出
        if (QuickSelectSettings.isMainSelected() || headphoneIntent == null
                || headphoneIntent.getIntExtra("state", 0) == 0) {
            // This early exit happens before the preference listener and the close-dialog receiver
            // are registered.
            this.finish();
            return;
        }

        QuickSelectSettings.registerListener(this);
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog.setTitle("提示");
        builderDialog.setMessage("当前耳机孔插入的是？");
        // Not cancelable, so the back key can't dismiss it; only the buttons, a MAIN_SELECT change
        // or other code can.
        builderDialog.setCancelable(false);
        builderDialog.setPositiveButton("耳机", dialogClickListener);
        builderDialog.setNegativeButton("360智键", dialogClickListener);
        dialog = builderDialog.create();

        if (getIntent().getBooleanExtra("isBootComplete", false)) {
            // Message 1 is queued only for launches flagged as boot-complete; onDestroy removes it
            // if it is still pending.
            handler.obtainMessage(1).sendToTarget();
        }

        dialog.show();
        closeDialogReceiver = new CloseDialogReceiver(this);
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        Logger.log("tangwei", "SelectModeActivity#onDestroy()");
        super.onDestroy();
        // Any exception ends teardown quietly and skips the unregister calls after the one that
        // threw.
        try {
            handler.removeMessages(1);
            QuickSelectSettings.unregisterListener(this);
            unregisterReceiver(headsetPlugReceiver);
            unregisterReceiver(closeDialogReceiver);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming to the foreground clears any delayed relaunch that is still scheduled.
        cancelAlarm(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the MAIN_SELECT key reacts; the dialog is nulled so that later getDialog calls
        // return null.
        if ("MAIN_SELECT".equals(key)) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            finish();
        }
    }
}
