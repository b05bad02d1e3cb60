/*
 * Hosts an event page in a JavaScript-enabled WebView that exposes a JsBridge under the name
 * "smartkey". An action-bar button calls the page's downloadAllApk function. Link navigations are
 * handed to an external ACTION_VIEW activity, and load errors replace the page with an alternative
 * error URL. A loading animation drives visibility: while it plays, the WebView is hidden behind
 * an overlay, and the end of the animation or of the page load shows it again.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.js.JsBridge;
import com.dalrivo.framework.js.JsBridgeFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息页
 * 
 */
public class EventActivity extends AbstractActivity implements View.OnClickListener, View.OnLongClickListener, AbstractActivity.ActionBarHomeListener {
    private WebView webView;
    private String homeUrl;
    private String errorUrl;
    private ImageView loadingView;
    private View overlayView;
    private TextView downloadButton;

    @Override
    public void onActionBarHomeAndUpClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        final int resourceId = v.getId();
        if (R.id.activity_event_btn_download_all == resourceId) {
            // Calls into the page's own script, so the loaded page must define a global
            // downloadAllApk.
            webView.loadUrl("javascript:downloadAllApk()");
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Disable long-click for WebView.
        return true;
    }

    /**
     * Inflated without a parent view; this is also where downloadButton gets assigned and wired to
     * onClick.
     */
    @Override
    public View[] getActionButtons() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View root = inflater.inflate(R.layout.activity_event_download_all, null);
        downloadButton = (TextView) root.findViewById(R.id.activity_event_btn_download_all);
        downloadButton.setOnClickListener(this);
        return new View[] { root };
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation is set right after super.onCreate, before the content view.
        super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

        super.setContentView(R.layout.activity_event);
        super.setHomeAndUpListener(this);

        homeUrl = getString(R.string.activity_event_smartkey_event_url);
        errorUrl = getString(R.string.activity_web_alternative_error_url);
        overlayView = findViewById(R.id.activity_event_overlay);
        loadingView = (ImageView) findViewById(R.id.activity_event_loading);
        webView = (WebView) findViewById(R.id.activity_event_browser);

        final Animation animLoading = AnimationUtils.loadAnimation(this, R.anim.loading);
        // onAnimationStart hides the page behind the overlay and spinner, and onAnimationEnd
        // reverses it.
        animLoading.setAnimationListener(new Animation.AnimationListener() {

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
                loadingView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        JSONObject exports = new JSONObject();
        try {
            // The bridge reaches the page through the chrome client from JsBridgeFactory; a
            // JSONException from put is ignored and would leave the page without it.
            exports.put("smartkey", new JsBridge(this, webView));
        } catch (JSONException ignored) {

        }
        WebChromeClient webChromeClient = JsBridgeFactory.newInstance(webView, exports);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setOnLongClickListener(this);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {

            // Every navigation is offered to an external handler first. Only when startActivity
            // throws, for example when no activity accepts the URL, does the base WebViewClient
            // decide, and its default lets the WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    handled = true;
                } catch (Exception e) {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Starting the animation triggers onAnimationStart, which hides the WebView until
                // the load finishes.
                loadingView.startAnimation(animLoading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // clearAnimation alone does not restore the views, so the visibility changes from
                // onAnimationEnd are repeated here.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Error code 0 is ignored; any other code loads errorUrl in the same view.
                switch (errorCode) {
                case 0:
                    return;
                }
                view.loadUrl(errorUrl);
            }
        });
        webView.loadUrl(homeUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the page each time the activity returns to the foreground, for instance after
        // an external activity opened by a link is closed.
        webView.reload();
    }

    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }

}
