/*
 * Shows the URL from the intent in a WebView with JavaScript and DOM storage on and a JsBridge
 * object exposed to pages. A loading animation with an overlay hides the WebView until the
 * animation ends or the page finishes, whichever comes first. Load errors with any code other than
 * 0 redirect to a fallback URL from resources. Without a url extra the activity logs and finishes
 * before any view is set up. Long clicks are consumed, and the page reloads on every resume.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalrivo.framework.js.JsBridge;
import com.dalrivo.framework.js.JsBridgeFactory;
import com.dalrivo.framework.webclient.BaseWebViewClient;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AbstractActivity implements View.OnLongClickListener, AbstractActivity.ActionBarHomeListener {

    private static final Logger logger = LoggerFactory.getLogger(WebActivity.class);

    private String url;

    /**
     * Fallback page that onReceivedError loads for any error whose code is not 0.
     */
    private String alternativeErrorUrl;

    private View loadingView;

    private View overlayView;

    private WebView webView;
    
    @Override
    public void onActionBarHomeAndUpClick(View v) {
        this.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHomeAndUpListener(this);
        
        super.setContentView(R.layout.activity_web);
        super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // finish() does not end onCreate; only the else branch keeps the view setup below from
        // running.
        if (TextUtils.isEmpty(url)) {
            logger.log("extra url required!");
            finish();
        } else {
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                super.setTitle(title);
            }
            // A title equal to the no-smartkey string also records an analytics event.
            if (getString(R.string.activity_about_no_smartkey).equals(title)) {
                MobclickAgent.onEvent(this, "noSmartkey");
            }
            Animation animLoading = AnimationUtils.loadAnimation(this, R.anim.loading);
            animLoading.setAnimationListener(new Animation.AnimationListener() {

                // The start and end callbacks toggle the same three views: while the animation
                // runs only the overlay and the loading view show, and at its end the WebView is
                // revealed.
                @Override
                public void onAnimationStart(Animation animation) {
                    webView.setVisibility(View.GONE);
                    overlayView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
            
            alternativeErrorUrl = getString(R.string.activity_web_alternative_error_url);
            
            overlayView = findViewById(R.id.activity_web_overlay);
            
            loadingView = findViewById(R.id.activity_web_loading);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setAnimation(animLoading);

            webView = (WebView) findViewById(R.id.activity_web_browser);

            // exports maps names to objects handed to JsBridgeFactory, with the bridge under the
            // key "smartkey"; a JSONException is only logged, and the chrome client is still
            // built.
            JSONObject exports = new JSONObject();
            try {
                exports.put("smartkey", new JsBridge(this, webView));
            } catch (JSONException e) {
                logger.log(e);
            }
            WebChromeClient webChromeClient = JsBridgeFactory.newInstance(webView, exports);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setOnLongClickListener(this);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Page completion cuts the animation short and reveals the WebView even if the
                    // loading animation is still running.
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Code 0 is ignored; every other code makes the same view load
                    // alternativeErrorUrl instead.
                    switch (errorCode) {
                        case 0:
                            break;
                        default:
                            view.loadUrl(alternativeErrorUrl);
                            break;
                    }
                }
            });
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current page each time the activity returns to the foreground, including
        // right after the first load.
        webView.reload();
    }

    @Override
    public boolean onLongClick(View v) {

        // Returning true consumes every long click, so the WebView's default long-press handling
        // does not run.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide to the right; it has to follow
        // super.finish() to apply.
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }
}
