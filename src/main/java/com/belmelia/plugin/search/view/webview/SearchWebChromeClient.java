/*
 * Forwards page titles of the results web view to the SearchCallback. The cast expects this client
 * to be set only on an IWebView.
 */
package com.belmelia.plugin.search.view.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belmelia.plugin.search.callback.SearchCallback;

/**
 * Passes the title of a loaded results page on to the search card.
 */
public class SearchWebChromeClient extends WebChromeClient {
	private final SearchCallback callback;

	public SearchWebChromeClient(SearchCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		callback.onReceivedTitle((IWebView) view, title);
	}
}
