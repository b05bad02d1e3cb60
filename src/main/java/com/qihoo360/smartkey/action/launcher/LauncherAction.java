/*
 * Opens a chosen app when its gesture fires. run first checks that the package is installed. It
 * then takes the stored activity class or, when that is empty, the first launcher activity
 * PackageManager reports, and starts it through launchActivity. If that start throws
 * ActivityNotFoundException, launchApplication looks the launcher activity up again and retries.
 * Any failure that reaches run ends in a toast naming the app.
 */
package com.qihoo360.smartkey.action.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.session.Session;

import java.util.List;

@ActionAnnotation(
        icon = 2130837635,
        actionIcon = 2130837635,
        label = 2131492875,
        name = "Launcher")
public class LauncherAction extends BaseAction <LauncherSetting> {

    public LauncherAction (Session session, LauncherSetting setting) {
        super(session, setting);
        // When the target is another app, flag 3 is set and that package is listed as allowed on
        // the session; when the target is this app itself, only flag 2 is set.
        if (!getContext().getPackageName().equals(setting.getPackageName())) {
            session.addFlags(3);
            session.addAllowedPackages(new String[] {
                setting.getPackageName()
            });
        } else {
            session.addFlags(2);
        }
    }

    /**
     * Returns the class name of the first activity that answers MAIN/LAUNCHER in packageName. It
     * returns null when nothing resolves or the query throws. For example, a package with two
     * launcher activities yields the one PackageManager lists first.
     */
    private String findLauncherActivity (String packageName) {
        PackageManager pm = getContext().getPackageManager();
        String className = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
            className = (resolved != null && !resolved.isEmpty()) ? resolved
                    .get(0).activityInfo.name
                    : null;
        } catch (Exception ex) {
        }
        return className;
    }

    /**
     * Returns 0 when the explicit start succeeds. On ActivityNotFoundException it returns whatever
     * launchApplication returns, and on any other exception it returns -1.
     */
    protected int launchActivity (String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        int errorCode = -1;
        try {
            intent.setClassName(packageName, className);
            getContext().startActivity(intent);
            errorCode = 0;
        } catch (ActivityNotFoundException ex) {
            errorCode = launchApplication(packageName);
        } catch (Exception ex) {
        }
        return errorCode;
    }

    /**
     * Builds the same intent as launchActivity, but the class comes from findLauncherActivity;
     * returns 0 on success and -1 if anything throws.
     */
    protected int launchApplication (String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        int errorCode = -1;
        try {
            intent.setClassName(packageName,
                    findLauncherActivity(packageName));
            getContext().startActivity(intent);
            errorCode = 0;
        } catch (Exception ex) {
        }
        return errorCode;
    }

    @Override
    public void run () {
        
        SmartKeyManager.getInstance().recordLauncher();

        Context context = getContext();
        LauncherSetting setting = getSetting();
        String className = setting.getClassName();
        final String packageName = setting.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        // A NameNotFoundException means the package is not installed, so run shows a toast and
        // stops before any start is tried.
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Toast.makeText(context, 2131492922, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(className)) {
            className = findLauncherActivity(packageName);
        }
        // The order of the checks matters: an empty class name skips launchActivity entirely and
        // goes straight to the toast, which uses the label from appInfo.
        if (TextUtils.isEmpty(className)
                || launchActivity(packageName, className) != 0) {
            CharSequence appName = pm.getApplicationLabel(appInfo);
            String text = context.getString(
                    2131492923, appName);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
