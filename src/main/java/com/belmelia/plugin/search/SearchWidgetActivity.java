/*
 * Dialog that hosts a SearchFloatCard and feeds it the launching intent's query, source and voice
 * options. Creating the view starts SearchLocalService and registers a receiver that finishes the
 * dialog when another launch broadcasts the same gesture signature. It also registers a package
 * receiver that refreshes the local-apps cache, and onDestroy unregisters both receivers. The
 * card's query poller runs only between onResume and onPause.
 */
package com.belmelia.plugin.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmelia.plugin.search.apps.LocalApps;
import com.belmelia.plugin.search.service.SearchLocalService;
import com.belmelia.plugin.search.url.SearchUrlBuilder;
import com.dalrivo.framework.plugin.BaseDialog;


public class SearchWidgetActivity extends BaseDialog {

	public static final String EXTRA_GESTURE_SIGNATURE = "gesture_signature";
	public static final String SEARCH_ACTION_NEW_ACTIVITY = "com.belmelia.plugin.search.action";
	private SignatureReceiver gestureReceiver;
	private String gestureSignature;
	private SearchFloatCard searchCard;
	private boolean keepOnExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.action_search_activity_widget, null);
		Activity activity = getActivity();

		searchCard = (SearchFloatCard) v.findViewById(R.id.searchFloatCard);

		activity.startService(new Intent(activity, SearchLocalService.class));
		gestureReceiver = new SignatureReceiver();
		Intent intent = activity.getIntent();
		// Signature compared against later SEARCH_ACTION_NEW_ACTIVITY broadcasts; when it is null,
		// no broadcast can match.
		gestureSignature = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
		activity.registerReceiver(gestureReceiver, new IntentFilter(
				SEARCH_ACTION_NEW_ACTIVITY));
		applyIntent(activity, intent);
		if (intent != null
				&& !TextUtils.isEmpty(intent.getStringExtra("extra_from")))
			keepOnExit = false;
		return v;
	}

	/**
	 * Sets the static SearchUrlBuilder.from from extra_from, or to empty when the intent has no
	 * extras, and may clear the cached app list. A missing src defaults to the voice tag when
	 * voice is true and to the icon tag otherwise. The card is shown before SpeechActivity is
	 * launched for voice input.
	 */
	private void applyIntent(Activity activity, Intent intent) {
		if (intent.getExtras() != null) {
			SearchUrlBuilder.from = intent
					.getStringExtra("extra_from");
			if (intent.getBooleanExtra(
					"extra_clear_local_apps_cache", false))
				LocalApps.CacheStore.setApps(null);
		} else {
			SearchUrlBuilder.from = "";
		}
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addDataScheme("package");
		// Registered here once and released in onDestroy.
		activity.registerReceiver(packageReceiver, intentFilter);
		String queryStr = intent.getStringExtra("query");
		String srcStr = intent.getStringExtra("src");
		if (TextUtils.isEmpty(srcStr)) {
			if (intent.getBooleanExtra("voice", false)) {
				srcStr = "360_launcher_speak";
			} else if (!TextUtils.isEmpty(SearchUrlBuilder.from)) {
				srcStr = "360_launcher_icon";
			} else {
				srcStr = "360_launcher_icon";
			}
		}
		searchCard.show(queryStr, srcStr);
		if (intent.getBooleanExtra("voice", false)) {
			Intent newIntent = new Intent(activity, SpeechActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			newIntent.putExtra("window_flags", SearchAction.WINDOW_FLAGS);
			activity.startActivity(newIntent);
		}
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any add, remove or change of a named package reloads the local-apps cache.
			if ((Intent.ACTION_PACKAGE_CHANGED.equals(action))
					|| (Intent.ACTION_PACKAGE_REMOVED.equals(action))
					|| (Intent.ACTION_PACKAGE_ADDED.equals(action))) {
				String packageName = intent.getData().getSchemeSpecificPart();
				if (!TextUtils.isEmpty(packageName))
					LocalApps.CacheStore.refresh(context);
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the query text is saved to the bundle.
		if (outState != null)
			outState.putString("query", searchCard.getQuery());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// Polling starts each time the dialog resumes and stops in onPause, so no timer ticks
		// while it is paused.
		searchCard.startQueryTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		searchCard.cancelTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(packageReceiver);
		getActivity().unregisterReceiver(gestureReceiver);
		super.onDestroy();
	}

	/**
	 * Finishes this dialog when a broadcast's signature equals the one it was launched with.
	 * SearchAction.run sends this broadcast before starting a new dialog, so repeating the gesture
	 * replaces the open one.
	 */
	private final class SignatureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String signature = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
			if (SEARCH_ACTION_NEW_ACTIVITY.equals(action)) {
				if (signature != null && signature.equals(gestureSignature)) {
					getActivity().finish();
				}
			}
		}
	}
}
