/*
 * Turns on JavaScript and DOM storage in a results web view's settings. The lint warning about
 * enabling JavaScript is suppressed.
 */
package com.belmelia.plugin.search.view.webview;

import android.annotation.SuppressLint;

/**
 * Settings of the results web view: result pages run scripts and keep DOM storage.
 */
public final class WebViewSettings {
	private WebViewSettings() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void apply(IWebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
	}
}
