/*
 * A plain WebView subclass, so the search card's callbacks and settings can take this type.
 */
package com.belmelia.plugin.search.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the search card that shows the web results.
 */
public class IWebView extends WebView {
	public IWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
