/*
 * Background service that ties SmartKey preferences to system resources: a partial wake lock, a
 * foreground notification, an input monitor, three broadcast receivers and the proximity sensor.
 * onCreate builds and registers these, onStartCommand reapplies the current switches on every
 * start, and onDestroy undoes the registrations and immediately starts the service again.
 * Preference changes toggle the matching resource live, and proximity readings add or remove this
 * service as a gesture listener. Subclasses only supply the notification.
 */
package com.dalrivo.framework.recognition;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;

import com.dalrivo.framework.BackgroundThreads;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.recognition.detection.HeadsetPlugReceiver;
import com.dalrivo.framework.recognition.detection.PhoneStateReceiver;
import com.dalrivo.framework.util.PocketDetector;

import java.lang.reflect.Field;

/**
 * A background service used to control basic SmartKey functions.
 *
 */
public abstract class SmartKeyService extends Service
        implements
        OnSharedPreferenceChangeListener,
        SensorEventListener,
        GestureListener {

    /**
     * The receivers are static, so all instances share them; each is registered in onCreate and
     * unregistered in onDestroy, and these calls must stay paired or unregisterReceiver throws
     * IllegalArgumentException.
     */
    private final static BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver();
    private final static BroadcastReceiver mediaButtonReceiver = new MediaButtonReceiver();
    private final static BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private WakeLock wakeLock;
    private NotificationManager notificationManager;
    private InputMonitor inputMonitor;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SharedPreferences preferences;
    /**
     * Bound to the main looper, so anything posted to it runs on the main thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        logger.info("Initializing service %s\n", getClass().getName());
        // Created once but acquired only while keep-awake applies; onStartCommand, the preference
        // listener and onDestroy acquire or release it.
        wakeLock = SystemServices.getPowerManager(this)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartKeyService");
        inputMonitor = new InputMonitor(this, handler);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        notificationManager = SystemServices.getNotificationManager(this);
        registerReceiver(phoneStateReceiver, PhoneStateReceiver.INTENT_FILTER);
        registerReceiver(headsetReceiver, HeadsetPlugReceiver.INTENT_FILTER);
        registerReceiver(mediaButtonReceiver, MediaButtonReceiver.INTENT_FILTER);
        inputMonitor.start();
        PocketDetector.update(this);

        // Here the notification needs the master switch as well, whereas onStartCommand checks
        // only the notification switch.
        if (SmartKey.isSwitchOn() && SmartKey.isNotificationSwitchOn()) {
            showForegroundNotification();
        }

        // Starting an already started thread fails and is only logged.
        try {
            BackgroundThreads.getThread().start();
        } catch (Exception e) {
            logger.debug(e);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without a proximity sensor, and the later
        // registrations then receive that null.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "original" extra is set by onDestroy when restarting; a null intent, as delivered on
        // a sticky restart, is logged as "unknown".
        String caller = null;
        if (intent != null) {
            caller = intent.getStringExtra("original");
        }
        if (caller == null) {
            caller = "unknown";
        }
        logger.info("Starting service %s by %s\n", getClass().getName(), caller);

        if (SmartKey.isNotificationSwitchOn()) {
            showForegroundNotification();
        }

        if (SmartKey.isSwitchOn() && SmartKey.isKeepAwakeSwitchOn()) {
            if (!wakeLock.isHeld()) {
                // Without reference counting a single release undoes any number of acquires, and
                // the isHeld check skips re-acquiring on repeated start commands.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }

        if (SmartKey.isProximitySensorOn()) {
            sensorManager.registerListener(
                    this,
                    proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.info("Destroying service %s\n", getClass().getName());

        // The notification is hidden only while its switch is on, but a held wake lock is released
        // regardless of settings.
        if (SmartKey.isNotificationSwitchOn()) {
            hideForegroundNotification();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        inputMonitor.stop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(mediaButtonReceiver);
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
        // Restarts the service explicitly.
        logger.info("Destroying service %s\n", getClass().getName());
        // Because this runs on every destroy, the service comes back even after a normal stop; the
        // extra names this class as the caller.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("original", getClass().getName());
        startService(intent);
        logger.info("Restarting service %s\n", getClass().getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @SuppressLint("Wakelock")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Keys are compared against the default shared preferences, and only these six keys
        // trigger any action.
        if ("smartkey.switch".equals(key)) {
            // The state is read back through SmartKey rather than from sp, then pushed to the
            // input monitor and broadcast with a boolean "state" extra.
            boolean state = SmartKey.isSwitchOn();
            inputMonitor.updateSwitch(this, state);
            Intent intent = new Intent();
            intent.putExtra("state", state);
            intent.setAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
            sendBroadcast(intent);
        } else if ("smartkey.switch.notification".equals(key)) {
            if (SmartKey.isNotificationSwitchOn()) {
                showForegroundNotification();
            } else {
                hideForegroundNotification();
            }
        } else if ("smartkey.switch.keepawake".equals(key)) {
            // Unlike onStartCommand, the master switch is not checked here.
            if (SmartKey.isKeepAwakeSwitchOn()) {
                if (!wakeLock.isHeld()) {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire();
                }
            } else {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } else if ("smartkey.recognition.timeout".equals(key)) {
            long timeout = SmartKey.getRecognitionTimeout();
            // The recognizer timeout changes only when this preference changes.
            GestureRecognizer.getInstance().setTimeout(timeout);
        } else if ("smartkey.switch.sensor.proximity".equals(key)) {
            if (SmartKey.isProximitySensorOn()) {
                sensorManager.registerListener(
                        this,
                        proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                sensorManager.unregisterListener(this);
            }
        } else if ("smartkey.switch.pocketmode".equals(key)) {
            PocketDetector.update(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only proximity events are handled; other sensor types fall through untouched.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                float[] values = event.values;
                logger.debug("Norvik Sensor its array:" + values + "sensor type :" +
                        event.sensor.getType() + " proximity type:" + Sensor.TYPE_PROXIMITY);
                if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // A reading at or below 0.1 counts as covered and adds this service as a
                    // gesture listener; any larger reading removes it. Example: a sensor reporting
                    // 0.0 when covered and 5.0 when clear adds on 0.0 and removes on 5.0.
                    if (values[0] <= 0.1) {
                        // Registers gesture listener
                        logger.debug("Norvik sensor is hands up");
                        GestureRecognizer.getInstance().addListener(this);
                    } else {
                        // Unregisters gesture listener
                        logger.debug("Norvik sensor is hands moved");
                        GestureRecognizer.getInstance().removeListener(this);
                    }
                }

                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Both gesture callbacks are empty here, so registration has no effect unless a subclass
     * overrides them.
     */
    @Override
    public void onGestureStarted(Gesture gesture) {
    }

    @Override
    public void onGestureEnded(Gesture gesture) {
    }

    private void showForegroundNotification() {
        // The id is the subclass name's hash code, so show and hide always target the same
        // notification for a given subclass.
        int id = getClass().getName().hashCode();
        Notification notification = createNotification();
        // A subclass returning null skips both the notification and the foreground start.
        if (notification != null) {
            notification.flags |= Notification.FLAG_HIGH_PRIORITY;

            // On Jelly Bean and later the priority field is raised to PRIORITY_MAX; any reflection
            // failure leaves the default priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Sets the priority field via reflection.
                try {
                    Field priority = Notification.class.getField("priority");
                    priority.setAccessible(true);
                    priority.set(notification, Notification.PRIORITY_MAX);
                } catch (Throwable t) {
                    // Do nothing.
                }
            }

            // Posting and going foreground with the same id lets one notification serve both.
            notificationManager.notify(id, notification);
            startForeground(id, notification);
        }
    }

    private void hideForegroundNotification() {
        int id = getClass().getName().hashCode();
        notificationManager.cancel(id);
        stopForeground(true);
    }

    /**
     * Creates the notification for sticky foreground running.
     *
     * @return The notification.
     */
    protected abstract Notification createNotification();
}
