package com.qihoo360.smartkey.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator ScreenLockManager locks the screen as; its policy (force-lock) is in
 * res/xml/screen_lock_device_admin.xml.
 */
public class ScreenLockDeviceAdminReceiver extends DeviceAdminReceiver {
}
