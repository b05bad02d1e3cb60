/*
 * Shows a diagnosis page in a WebView and, once the agree check box is ticked, uploads a device
 * report to the server behind the official URL resource. Tapping submit starts a DiagnosisTask,
 * which on a background thread first fetches the diagnose page to obtain a cookie. It then posts a
 * multipart form built from that cookie, the SDK level, the device id, the model, the first
 * /proc/cpuinfo line, the non-system package names and the newest log file. The parsed reply is
 * kept in the task and read back on the UI thread to choose a toast and, on success, a dialog. The
 * activity itself is the File comparator used to pick that log file.
 */
package com.dalrivo.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * "报告问题"页
 * 
 */
public class DiagnosisActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbstractActivity.ActionBarHomeListener, AbstractActivity.ActionBarOverflowListener, Comparator<File> {
    private final static Logger LOG = LoggerFactory.getLogger(DiagnosisActivity.class);

    private WebView webView;
    /**
     * Created in onCreate and shared by the GET and the POST of every upload task, so it must
     * exist before any submit click.
     */
    private DefaultHttpClient httpClient;
    /**
     * Enabled and disabled through onCheckedChanged, so it tracks the agree check box.
     */
    private Button submitButton;
    private CheckBox agreeCheckBox;

    /**
     * Normalized upload outcome: showResult treats errno "0" as success and shows errmsg for
     * anything else.
     */
    private final static class ServerResponse {
        final String errno;
        final String errmsg;

        /**
         * Built from the JSON body of a 200 reply; optString yields an empty string for a missing
         * key, so a body without errno counts as a failure with an empty message.
         */
        public ServerResponse(JSONObject json) {
            errno = json.optString("errno");
            errmsg = json.optString("errmsg");
        }

        /**
         * Only constructed when the status is not 200, so errno ends up "1" and errmsg carries the
         * HTTP reason phrase.
         */
        public ServerResponse(StatusLine line) {
            errno = (line.getStatusCode() == HttpStatus.SC_OK) ? "0" : "1";
            errmsg = line.getReasonPhrase();
        }
    }

    /**
     * Runs one upload: onPreExecute shows the spinner, doInBackground performs both HTTP requests,
     * and onPostExecute reads the stored ServerResponse. uploadDiagnosis returns null on every
     * path, so the outcome travels through the result field rather than the String result.
     */
    private class DiagnosisTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null on any network or parse failure, which showResult reports as a network
         * problem.
         */
        private ServerResponse result;
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return uploadDiagnosis(params);
        }

        @Override
        protected void onPostExecute(final String result) {
            showResult(result);
            super.onPostExecute(result);
        }

        /**
         * Two-step exchange: the first Set-Cookie of the GET supplies a name/value pair that is
         * posted as csrf_test_name and echoed back in a Cookie header, then the POST carries the
         * report. Any exception in either step, or a missing Set-Cookie, returns before result is
         * set.
         */
        protected String uploadDiagnosis(String... params) {
            final Context context = DiagnosisActivity.this;
            final HttpGet pageRequest = new HttpGet(getString(R.string.actvity_about_official_url) + "diagnose");
            final String[] csrfPair = new String[2];
            HttpResponse response;
            InputStream input;
            try {
                // Get cookie first.
                response = httpClient.execute(pageRequest);
                // Without a Set-Cookie header there is no token to send, so the upload stops here
                // and result stays null.
                final Header setCookie = response.getFirstHeader("Set-Cookie");
                if (setCookie == null) {
                    return null;
                }
                // Here we assume that the first cookie is what we need.
                final String[] pair = setCookie.getValue().split(";\\s*")[0].split("\\s*=\\s*");
                // A cookie without "=" gives a one-element array, so this copy throws and the
                // outer catch returns null.
                System.arraycopy(pair, 0, csrfPair, 0, 2);
                // Close the response input to release the resource.
                HttpEntity responseEntity = response.getEntity();
                // The page body is not needed; closing its stream releases the connection before
                // the POST reuses the same client.
                input = responseEntity.getContent();
                if (input != null) {
                    input.close();
                }
                try {
                    // Null when storage, the log folders or any log files are missing; the report
                    // is then sent without a log part.
                    final File flog = findLatestLogFile();

                    // Upload the diagnosis
                    final HttpPost postRequest = new HttpPost(getString(R.string.actvity_about_official_url) + "doDiagnose");
                    // Build multipart entity.
                    MultipartEntity multipart = new MultipartEntity();
                    // The token is the value half of the cookie pair, and every text part is sent
                    // as ISO-8859-1 plain text.
                    multipart.addPart("csrf_test_name", new StringBody(csrfPair[1], "text/plain", Charset.forName("ISO-8859-1")));
                    multipart.addPart("osversion", new StringBody(String.valueOf(Build.VERSION.SDK_INT), "text/plain", Charset.forName("ISO-8859-1")));
                    multipart.addPart("imei", new StringBody(getImei(context), "text/plain", Charset.forName("ISO-8859-1")));
                    multipart.addPart("model", new StringBody(Build.MODEL, "text/plain", Charset.forName("ISO-8859-1")));
                    multipart.addPart("cpu", new StringBody(getCpuModel(), "text/plain", Charset.forName("ISO-8859-1")));
                    multipart.addPart("apps", new StringBody(getInstalledAppPackages(), "text/plain", Charset.forName("ISO-8859-1")));
                    if (flog != null) {
                        // A trailing "bin" in the name is swapped for "txt", e.g. "trace.bin" is
                        // uploaded as "trace.txt"; the file contents are sent unchanged.
                        final String fname = flog.getName().replaceAll("bin$", "txt");
                        multipart.addPart("log", new FileBody(flog, fname, "text/plain", "ISO-8859-1"));
                    } else {
                        LOG.error("Log file doesn't exists");
                    }
                    // The cookie is attached by hand, rebuilt from the split pair as "name=value".
                    postRequest.addHeader("Cookie", (csrfPair[0] + "=" + csrfPair[1]));
                    postRequest.setEntity(multipart);
                    response = httpClient.execute(postRequest);
                    HttpEntity entity = response.getEntity();
                    // input now refers to the POST reply body and is closed in the finally block
                    // below.
                    input = entity.getContent();
                } catch (Exception ex) {
                    LOG.error(ex);
                    return null;
                }
            } catch (Exception ex) {
                LOG.error(ex);
                return null;
            }
            try {
                // Only a 200 reply has its body read as a JSON object; any other status becomes a
                // result built from the status line.
                final StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    final JSONObject json = new JSONObject(StreamUtils.readString(input));
                    this.result = new ServerResponse(json);
                } else {
                    this.result = new ServerResponse(statusLine);
                }
            } catch (Exception ex) {
                // A body that is not valid JSON leaves result null, so the user sees the network
                // message.
                return null;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ex) {
                    // Ignored.
                }
            }
            return null;
        }

        /**
         * Three outcomes: no result gives the check-network toast, errno "0" gives the success
         * toast plus the result dialog, and anything else toasts the server's errmsg.
         */
        protected void showResult(final String result) {
            hideProgress();
            if (this.result == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.activity_about_diagnose_please_check_network), Toast.LENGTH_SHORT).show();
            } else if ("0".equals(this.result.errno)) {
                Toast.makeText(getApplicationContext(), getString(R.string.activity_about_diagnose_submit_sucess), Toast.LENGTH_SHORT).show();
                hideProgress();
                showResultDialog();
            } else {
                Toast.makeText(getApplicationContext(), this.result.errmsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        /**
         * The dialog is created once per task and reused; being cancelable, the user can dismiss
         * it while the upload keeps running, since nothing cancels the task.
         */
        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(DiagnosisActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.activity_about_diagnose_submitting));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }

        /**
         * Does nothing if the dialog was never created.
         */
        private void hideProgress() {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Falls back to "<unknown>" when the telephony service is absent, returns no id, or throws
     * (for example on a missing permission), so callers always get a non-null string.
     */
    public static String getImei(final Context context) {
        String imei = "<unknown>";
        try {
            TelephonyManager telManager = SystemServices.getTelephonyManager(context);
            if (telManager != null) {
                imei = telManager.getDeviceId();
                if (imei == null) {
                    imei = "<unknown>";
                }
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
        return imei;
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns the field after its first colon, e.g.
     * "Processor : ARMv7 rev 2" gives "ARMv7 rev 2". An unreadable or empty file, or a line
     * without a colon, throws inside the try, is logged, and leaves "<unknown>".
     */
    public static String getCpuModel() {
        String model = "<unknown>";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            final String cpuInfo = reader.readLine();
            final String[] fields = cpuInfo.split("\\s*:\\s*");
            model = fields[1];
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                // Ignored!
            }
        }
        return model;
    }

    /**
     * Example: lhs modified at 1000 and rhs at 3000 gives diff 2000 and a result of 1, so rhs
     * sorts before lhs; equal times give 0.
     */
    public int compareLastModified(File lhs, File rhs) {
        // Newest first; compare as longs to avoid int overflow.
        final long diff = rhs.lastModified() - lhs.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    /**
     * Used by Arrays.sort in findLatestLogFile, so index 0 ends up holding the most recently
     * modified file.
     */
    public int compare(File lhs, File rhs) {
        return compareLastModified(lhs, rhs);
    }

    @Override
    public void onActionBarOverFlowButtonClick(View view) {
        // Not used.
    }

    @Override
    public void onActionBarHomeAndUpClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.activity_about_diagnose_submit) {
            submitDiagnosis();
        }
    }

    /**
     * An upload can only be started while the agree box is checked, because the submit button
     * follows its state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (id == R.id.activity_about_diagnose_button_agree) {
            submitButton.setEnabled(isChecked);
        }

    }

    /**
     * The optional "title" extra replaces the title only when it is non-empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new DefaultHttpClient();
        setContentView(R.layout.activity_about_diagnosis);
        initViews();
        final String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the WebView
     * loads the diagnosis page from a string resource.
     */
    private void initViews() {
        submitButton = (Button) findViewById(R.id.activity_about_diagnose_submit);
        submitButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.activity_about_diagnose_button_agree);
        agreeCheckBox.setOnCheckedChangeListener(this);
        webView = (WebView) findViewById(R.id.activity_about_diagnose_web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(getString(R.string.activity_about_diagnose_url));
        setHomeAndUpListener(this);
    }

    /**
     * A new task per click; the empty argument reaches doInBackground, but uploadDiagnosis never
     * reads its parameters.
     */
    private void submitDiagnosis() {
        DiagnosisTask task = new DiagnosisTask();
        task.execute("");
    }

    /**
     * Joins the package names of apps without FLAG_SYSTEM with commas and no spaces, e.g.
     * "com.a,com.b"; gives an empty string when there are none.
     */
    public String getInstalledAppPackages() {
        final StringBuilder sb = new StringBuilder();
        final PackageManager pm = getPackageManager();
        final List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pinfo : packages) {
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(pinfo.packageName);
            }
        }
        return sb.toString();
    }

    /**
     * The do/while(false) lets each missing step break out with latest still null. The search goes
     * from external storage to .myLog, then to .kika, and returns the newest entry of that folder,
     * whatever its type.
     */
    public File findLatestLogFile() {
        File latest = null;
        do {
            final File extern = Environment.getExternalStorageDirectory();
            if (extern == null || !extern.exists() || !extern.isDirectory()) {
                break;
            }
            final File logRoot = new File(extern, ".myLog");
            if (!logRoot.exists() || !logRoot.isDirectory()) {
                break;
            }
            final File logDir = new File(logRoot, ".kika");
            if (!logDir.exists() || !logDir.isDirectory()) {
                break;
            }
            final File[] files = logDir.listFiles();
            if (files == null || files.length <= 0) {
                break;
            }
            Arrays.sort(files, this);
            latest = files[0];
        } while (false);
        return latest;
    }

    /**
     * Consumes the back key press so the default handling does not run; onKeyUp then finishes with
     * the custom exit animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every exit, whether by back, home or up, goes through here; overridePendingTransition is
     * called after finish so the slide-out animation applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }

    /**
     * The device id is fetched again to fill the message format. Because the dialog cannot be
     * cancelled, only the close button dismisses it, and that button's listener does nothing else.
     */
    private void showResultDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        String format = getString(R.string.activity_about_diagnose_dialog_msg);
        String msg = String.format(format, getImei(this));

        new AlertDialog.Builder(this).setTitle(R.string.activity_about_problem_diagnosis).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.activity_about_close, listener).show();
    }

}
