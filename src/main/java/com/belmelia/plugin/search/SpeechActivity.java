/*
 * Runs voice search. onCreate starts the system speech recognizer for a result, and
 * onActivityResult turns its first match into a query for SearchWidgetActivity, passing on the
 * caller's "src". The host activity finishes in every case: success, cancel, or no recognizer.
 */
package com.belmelia.plugin.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.dalrivo.framework.plugin.BaseDialog;

import java.util.List;

/**
 * Voice input of the search card: asks the phone's speech recognizer for a query and opens the
 * search card with it ("query", and the "src" this screen was started with).
 */
public class SpeechActivity extends BaseDialog {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			// Throws ActivityNotFoundException when no app handles speech recognition; the toast
			// explains and the screen closes.
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.action_search_no_speech, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Intent intent = new Intent(activity, SearchWidgetActivity.class);
			// CLEAR_TASK together with NEW_TASK makes the search card the only activity of its
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("query", results.get(0));
			intent.putExtra("src", activity.getIntent().getStringExtra("src"));
			intent.putExtra("window_flags", SearchAction.WINDOW_FLAGS);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
