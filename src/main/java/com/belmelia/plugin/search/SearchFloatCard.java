/*
 * Search card that switches between locally filtered results and a web result page. A Timer polls
 * the typed text every 400 ms and posts message 0 to a main-thread Handler, which filters
 * ResultAdapter rows; performSearch instead builds a search URL and loads it into the web view.
 * Web view callbacks arrive through SearchCallback and post message 2 (show page) or 3 (show
 * error), so every visibility switch happens in the Handler.
 */
package com.belmelia.plugin.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmelia.plugin.search.callback.SearchCallback;
import com.belmelia.plugin.search.url.SearchUrlBuilder;
import com.belmelia.plugin.search.util.KeyboardUtils;
import com.belmelia.plugin.search.util.SearchLogger;
import com.belmelia.plugin.search.view.adapter.ResultAdapter;
import com.belmelia.plugin.search.view.webview.IWebView;
import com.belmelia.plugin.search.view.webview.SearchWebChromeClient;
import com.belmelia.plugin.search.view.webview.SearchWebViewClient;
import com.belmelia.plugin.search.view.webview.WebViewSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFloatCard extends LinearLayout implements SearchCallback {
	/**
	 * Static, so it is shared by every card instance; holds the text the poller last acted on.
	 */
	private static String lastQuery = "";

	private Context context;

	private SimpleSearchView searchView;
	private IWebView webView;
	private LinearLayout resultContainer;
	private ScrollView scrollView;
	private ResultAdapter resultAdapter;
	private View errorLayout;
	private String query = "";
	/**
	 * Source tag passed to SearchUrlBuilder. performSearch clears it after building a URL, so only
	 * the first search after show or requestSearch carries it.
	 */
	public String src = "";
	private Timer timer;
	private PopupWindow popupWindow;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Skips all view changes once the hosting activity is finishing; a non-activity
			// context always proceeds.
			if (!(getContext() instanceof Activity)
					|| !((Activity) getContext()).isFinishing()) {
				switch (msg.what) {
				case 2: // show result
					scrollView.setVisibility(View.GONE);
					resultContainer.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					break;
				case 1:
					KeyboardUtils.requestKeyboard(searchView);
					break;
				case 3: // hide result, show error
					scrollView.setVisibility(View.GONE);
					resultContainer.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					break;
				case 0:
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					searchView.setLoading(false, false);
					if (null != popupWindow && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (TextUtils.isEmpty(query)) {
						scrollView.setVisibility(View.GONE);
						resultContainer.setVisibility(View.GONE);
						webView.stopLoading();
						webView.setVisibility(View.GONE);
					} else {
						scrollView.setVisibility(View.VISIBLE);
						resultAdapter.getFilter().filter(query);
						scrollView.scrollTo(0, 0);
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Set by onReceivedError and cleared by onReceivedTitle; while it is set, onPageFinished
	 * leaves the error layout in place instead of posting message 2.
	 */
	private boolean showingError = false;

	public SearchFloatCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SearchFloatCard(Context context) {
		super(context);
		initViews(context);
	}

	public void setQuery(String query) {
		if (null != query) {
			this.query = query;
			this.searchView.setText(query);
		}
	}

	public String getQuery() {
		return query;
	}

	public void show(String query, String src) {
		setQuery(query);
		this.src = src;
		this.setVisibility(View.VISIBLE);
		// With a query, the web page is shown and searched at once. With no query, the local view
		// is reset and message 1 requests the keyboard 200 ms later.
		if (!TextUtils.isEmpty(query)) {
			handler.sendEmptyMessage(2);
			performSearch();
		} else {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	public void setSrc(String src) {
		this.src = src;
	}

	private void initViews(Context context) {
		inflate(context, R.layout.action_search_card_search, this);
		this.context = context;

		searchView = (SimpleSearchView) findViewById(R.id.searchView);
		webView = (IWebView) findViewById(R.id.result_webview);
		resultContainer = (LinearLayout) findViewById(R.id.msearch_main_container);
		scrollView = (ScrollView) findViewById(R.id.msearch_main_scroll);
		errorLayout = findViewById(R.id.msearch_webview_error_layout);

		webView.setWebChromeClient(new SearchWebChromeClient(this));
		webView.setWebViewClient(new SearchWebViewClient(this));
		WebViewSettings.apply(webView);

		resultAdapter = new ResultAdapter(context, resultContainer, this);

		bindListeners();
	}

	private void bindListeners() {
		errorLayout.findViewById(R.id.msearch_error_refresh).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						performSearch();
					}
				});
		searchView.setOnSearchListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}

		});

		// The clear button calls this before emptying the text, so the poller records the old text
		// as lastQuery. It then sees the empty text as a change and posts message 0, which hides
		// the results.
		searchView.setOnCloseClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startQueryTimer();
			}
		});

		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME search, done and go actions and a hardware Enter key all start a search;
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					performSearch();
					return true;
				}
				return false;
			}
		});

		searchView.setOnVoiceClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SpeechActivity.class);
				intent.putExtra("src", "360_launcher_speak");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("window_flags", SearchAction.WINDOW_FLAGS);
				getContext().startActivity(intent);
			}
		});

		scrollView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtils.hideKeyboard(searchView);
				return false;
			}

		});

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	/**
	 * Empty or whitespace-only text shows an alert whose button refocuses the input. Otherwise the
	 * untrimmed text becomes query, is URL-encoded as UTF-8 and passed to SearchUrlBuilder with
	 * src, and the web view loads the result while the progress bar shows.
	 */
	public void performSearch() {
		lastQuery = this.query;
		String queryStr = searchView.getText().trim();
		if (TextUtils.isEmpty(queryStr)) {
			new AlertDialogHelper.Builder(context)
					.setTitle(R.string.msearch_widget_alert)
					.setMessage(R.string.msearch_widget_search_query_can_not_be_null)
					.setPositiveButton(R.string.msearch_widget_ensure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									searchView.focusInput();
								}
							}).show();
		} else {
			query = searchView.getText();
			KeyboardUtils.hideKeyboard(searchView);
			searchView.setText(query);

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("query", query);

			String surl;
			try {
				String encodeResult = URLEncoder.encode(query, "utf-8");
				encodeResult = encodeResult.replace("%C2%A0", "%20");
				surl = SearchUrlBuilder.build(encodeResult, src);
			} catch (UnsupportedEncodingException e) {
				surl = SearchUrlBuilder.build(query, src);

				SearchLogger.log(e);
			}
			src = "";
			
			searchView.setLoading(true,true);
			webView.loadUrl(surl);
			webView.requestFocus();
		}
	}

	public void cancelTimer() {
		if (null != timer)
			timer.cancel();
	}

	/**
	 * Polls every 400 ms on the Timer's own thread, starting at once. Text counts as changed only
	 * when it differs from both lastQuery and query: if both hold "ab", typing "abc" sets both to
	 * "abc" and posts message 0. Any pending 0 is removed first, so only the latest filter runs.
	 */
	public void startQueryTimer() {
		cancelTimer();
		lastQuery = searchView.getText();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				String qtext = searchView.getText();
				if (!lastQuery.equals(qtext) && !query.equals(qtext)) {
					query = searchView.getText().trim();
					lastQuery = qtext;
					handler.removeMessages(0);
					handler.sendEmptyMessage(0);
				}
			}
		}, 0, 400);
	}

	@Override
	public Activity getMainActivity() {
		return (Activity) getContext();
	}

	/**
	 * Ends the progress bar with the move-left animation and shows the page unless an error was
	 * reported.
	 */
	@Override
	public void onPageFinished(IWebView view, String url) {
		searchView.setLoading(false,true);
		if (!showingError)
			handler.sendEmptyMessage(2);
		KeyboardUtils.hideKeyboard(searchView);
	}

	@Override
	public void onReceivedError() {
		showingError = true;
		handler.sendEmptyMessage(3);
		searchView.setLoading(false,false);
		KeyboardUtils.hideKeyboard(searchView);
	}

	@Override
	public void onPageStarted(IWebView webView, String url) {
	}

	/**
	 * Copies the page title into query, lastQuery and the text box; because all three then match,
	 * the poller does not treat the title as typed input.
	 */
	@Override
	public void onReceivedTitle(IWebView view, String title) {
		showingError = false;
		lastQuery = title;
		query = title;
		searchView.setText(title);
	}

	@Override
	public void onLoadStart() {
		searchView.setLoading(true,true);
	}

	@Override
	public SimpleSearchView getSearchView() {
		return searchView;
	}

	/**
	 * Callers may be on another thread, so the update is posted to the activity's UI thread;
	 * context must be an Activity here.
	 */
	@Override
	public void requestSearch(final String query, final String src) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchFloatCard.this.src = src;
				SearchFloatCard.this.query = query;
				searchView.setText(query);
				performSearch();
			}
		});
	}
}
