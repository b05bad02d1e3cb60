/*
 * Implemented by the search card. SearchWebViewClient and SearchWebChromeClient forward web view
 * events to it, and ResultAdapter uses getMainActivity to close the card after opening an app.
 */
package com.belmelia.plugin.search.callback;

import android.app.Activity;

import com.belmelia.plugin.search.SimpleSearchView;
import com.belmelia.plugin.search.view.webview.IWebView;

/**
 * What the search card offers its web view clients and result list: the host activity, the input,
 * new searches, and the load events of the web results.
 */
public interface SearchCallback {
	Activity getMainActivity();

	SimpleSearchView getSearchView();

	void requestSearch(String query, String src);

	void onLoadStart();

	void onPageStarted(IWebView webView, String url);

	void onPageFinished(IWebView view, String url);

	void onReceivedTitle(IWebView view, String title);

	void onReceivedError();
}
