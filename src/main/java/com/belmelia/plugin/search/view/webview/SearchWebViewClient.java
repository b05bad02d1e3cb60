/*
 * Forwards the results web view's page events to the SearchCallback, casting the view to IWebView.
 */
package com.belmelia.plugin.search.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmelia.plugin.search.callback.SearchCallback;

/**
 * Passes the page load events of the results web view on to the search card.
 */
public class SearchWebViewClient extends WebViewClient {
	private final SearchCallback callback;

	public SearchWebViewClient(SearchCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		callback.onPageStarted((IWebView) view, url);
		// For each started page, onPageStarted reaches the callback before onLoadStart.
		callback.onLoadStart();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		callback.onPageFinished((IWebView) view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The error code, description and failing URL are not passed on.
		callback.onReceivedError();
	}
}
