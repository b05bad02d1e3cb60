/*
 * Screen for uploading diagnostic logs. It shows a local help page in a WebView, a toggle button
 * that enables or disables the upload button, and the upload button itself, which starts a
 * LogUploadTask. The activity is also its own Comparator, so findLatestLog can sort the entries of
 * the log folder on external storage by modification time and return the newest. showConfirmDialog
 * builds a prompt that can't be dismissed by back or outside touch, with one DialogConfirmListener
 * button. Its message is a string resource formatted with DeviceInfo.describe. getUserPackages
 * joins the names of non-system packages.
 */
package com.qihoo360.smartkey.gui;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

import com.qihoo360.smartkey.R;

import common.util.DeviceInfo;
import common.util.LogFolder;

public class DiagnosticActivity extends BaseActivity implements View.OnClickListener, Comparator {

    private Button toggleButton, uploadButton;
    /**
     * Starts false, and each tap on the toggle button flips it; the upload button's enabled state
     * follows this value.
     */
    private boolean toggleOn = false;
    private WebView helpWebView;
    DefaultHttpClient httpClient;

    private void initViews() {
        uploadButton = (Button) findViewById(R.id.button1);
        uploadButton.setOnClickListener(this);
        toggleButton = (Button) findViewById(R.id.button2);
        toggleButton.setOnClickListener(this);
        helpWebView = (WebView) findViewById(R.id.webView1);
        helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        helpWebView.loadUrl("file:///android_asset/diag/index.html");
    }

    private void uploadLog() {
        new LogUploadTask(this).execute("");
    }

    final void showConfirmDialog() {
        // The describe result fills the format slot of the question string, and
        // setCancelable(false) leaves the positive button as the only way to close the dialog.
        String path = DeviceInfo.describe(this);
        String format = getString(R.string.status_uploading_question);
        String dialogMessage = String.format(format, path);
        new AlertDialog.Builder(this).setTitle(R.string.label_upload_log)
                .setMessage(dialogMessage).setCancelable(false)
                .setPositiveButton(R.string.upload_confirm, new DialogConfirmListener(this)).show();
    }

    // orders files by modification time, newest first
    public int compareModified(File file1, File file2) {
        // Subtracting file1 from file2 makes a newer file2 give a positive result, so file1 sorts
        // after it. For example, file1 at 100 and file2 at 200 give diff 100 and a return of 1.
        // The long difference is mapped to -1, 0 or 1 instead of being cast to int, so a large gap
        // can't wrap around to the wrong sign.
        long diff = file2.lastModified() - file1.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    // names of all user-installed packages, comma separated
    public String getUserPackages() {
        StringBuilder sb = new StringBuilder();

        PackageManager packageManager = getPackageManager();
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : infos) {
            // skip system packages
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            } else {
                // The comma goes only before names after the first, so packages a and b give
                // "a,b", and no user packages give an empty result.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(packageInfo.packageName);
            }
        }

        return sb.toString();
    }

    /**
     * Walks external storage, then .myLog, then the folder named by LogFolder.getSubFolderName().
     * It returns null as soon as any level is missing or not a directory, or when the last folder
     * has no entries.
     */
    public File findLatestLog() {
        File latestLogFile = null;

        File extFolder = Environment.getExternalStorageDirectory();
        if (extFolder == null || !extFolder.exists() || !extFolder.isDirectory()) {
            return latestLogFile;
        }
        File myLogFolder = new File(extFolder, ".myLog");
        if (!myLogFolder.exists() || !myLogFolder.isDirectory()) {
            return latestLogFile;
        }

        File logFolder = new File(myLogFolder, LogFolder.getSubFolderName());
        if (!logFolder.exists() || !logFolder.isDirectory()) {
            return latestLogFile;
        }

        // listFiles returns null when the folder can't be read. It lists every entry in the
        // folder, not only regular files.
        File[] logs = logFolder.listFiles();
        if (logs != null && logs.length > 0) {
            // Sorting with this activity as the Comparator puts the most recently modified entry
            // at index 0.
            Arrays.sort(logs, this);
            latestLogFile = logs[0];
        }

        return latestLogFile;
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Both arguments are cast to File, so this comparator only suits arrays of File.
        return compareModified((File) object1, (File) object2);
    }

    @Override
    public void finish() {
        super.finish();
        // Setting the slide transition right after super.finish makes every finish path, including
        // the back key, use it.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                uploadLog();
                break;
            case R.id.button2: {
                toggleOn = !toggleOn;
                toggleButton.setBackgroundResource(toggleOn ? R.drawable.button_on
                        : R.drawable.button_off);
                // The upload button is usable only while the toggle is on.
                uploadButton.setEnabled(toggleOn);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new DefaultHttpClient();
        setContentView(R.layout.activity_diagnostic);
        setTitle(R.string.label_upload_log);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is reported handled on key down without acting, so the default back handling never
        // runs; the finish happens in onKeyUp.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }
}
