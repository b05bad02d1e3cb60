/*
 * Loads every followed link in the same WebView and reports the navigation as handled.
 */
package com.dalrivo.framework.webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links a page follows inside its own WebView.
 */
public class BaseWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl stops WebView's default handling of the same URL.
		return true;
	}
}
