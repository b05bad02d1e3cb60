/*
 * Holds the activity and the web view that an exported bridge object works with; the page calls
 * its public methods by name through JsBridgeFactory.
 */
package com.dalrivo.framework.js;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The object a web page of the app reaches as "smartkey", through JsBridgeFactory's prompt
 * channel: its public methods are what the page may call.
 */
public class JsBridge {
	private final Activity activity;
	private final WebView webView;

	public JsBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
}
