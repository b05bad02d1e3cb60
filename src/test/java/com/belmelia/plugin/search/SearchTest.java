/*
 * Drives the search plugin end to end under Robolectric. Before every test, SearchActionRunner is
 * bound to the "*" gesture, the gesture is pressed, and the dialog activity it starts is kept as
 * host. Tests then work the search card's views directly. Fake launcher apps are registered with
 * the shadow package manager so the app filter has something to match. Results appear
 * asynchronously, so they are polled with waitFor, and tests that depend on the query timer pump
 * the main looper by hand.
 */
package com.belmelia.plugin.search;

import static com.belmelia.plugin.PluginRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelia.plugin.PluginRun;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PoolableActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The search gesture opens the search card; a query lists the matching apps and loads its web
 * results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Activity host;

	/**
	 * Runs in a fixed order: the action is bound to "*" before the gesture is pressed, and only
	 * then is the started dialog opened and kept as host, so each test begins with a fresh search
	 * card.
	 */
	@Before
	public void pressTheSearchGesture() throws Exception {
		PluginRun.bind(SearchActionRunner.class, SearchAction.class.getName(), "*");
		PluginRun.press("*");
		host = PluginRun.openStartedDialog();
	}

	/**
	 * Adds the launchable activity packageName + ".Main" with both an activity entry and a
	 * MAIN/LAUNCHER filter, so a query for launcher activities finds it under the given label.
	 */
	private void install(String packageName, String label) {
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		// addActivityIfNotPresent returns the stored ActivityInfo, so setting nonLocalizedLabel on
		// it gives the app its label without any resource lookup.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	@Test
	public void theGestureOpensTheCard() {
		// The pooled host carries a plugin fragment, and the "*" gesture must have produced
		// SearchWidgetActivity rather than some other plugin.
		assertTrue(((PoolableActivity) host).getPlugin() instanceof SearchWidgetActivity);
		assertEquals(View.VISIBLE, host.findViewById(R.id.searchFloatCard).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.search_view_voice).getVisibility());
	}

	@Test
	public void aQueryListsTheMatchingAppsAndLoadsTheWebResults() throws Exception {
		// Two apps are installed but only "Notes" contains "not", so the count of 1 checked below
		// proves that the list is filtered, not just filled with every app.
		install("com.example.notes", "Notes");
		install("com.example.maps", "Maps");
		((EditText) host.findViewById(R.id.search_view_edit)).setText("not");
		final LinearLayout apps = (LinearLayout) host.findViewById(R.id.msearch_main_container);
		// The filter does not run synchronously with setText, so the test polls until the first
		// row exists before counting.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apps.getChildCount() > 0;
			}
		});
		assertEquals(1, apps.getChildCount());
		assertEquals("Notes", ((TextView) apps.getChildAt(0)).getText().toString());
		// with the voice button gone, the input keeps its room left of the search button
		assertTrue(host.findViewById(R.id.search_view_edit).getWidth() > 0);

		// The expected URL is built from the same string resource with the query "not" and the
		// same two further arguments, so it tracks any change to the resource's format.
		host.findViewById(R.id.search_view_btn).performClick();
		String url = SmartKey.getInstance().getString(R.string.action_search_url, "not", "360_launcher_icon", "");
		assertEquals(url, shadowOf((WebView) host.findViewById(R.id.result_webview)).getLastLoadedUrl());
	}

	/** Lets the query timer tick a few times, the main looper running what it posts. */
	private static void idleForASecond() throws Exception {
		// 100 passes of a 10 ms sleep give about a second of real time, and idling the looper
		// after each pass runs whatever the timer posted in the meantime.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The same row view object must still be in place a second later; if the trailing space made
	 * the query run again, the container would be refilled with new views and assertSame would
	 * fail.
	 */
	@Test
	public void aQueryEndingInASpaceIsFilteredOnce() throws Exception {
		install("com.example.notes", "Notes");
		((EditText) host.findViewById(R.id.search_view_edit)).setText("not ");
		final LinearLayout apps = (LinearLayout) host.findViewById(R.id.msearch_main_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apps.getChildCount() > 0;
			}
		});
		View notes = apps.getChildAt(0);
		idleForASecond();
		assertSame(notes, apps.getChildAt(0));
	}

	/**
	 * The query is cleared and the activity paused before typing, so a container that is still
	 * empty after a second shows that typing while paused starts no filtering.
	 */
	@Test
	public void clearingTheQueryLeavesNoTimerRunningAfterThePause() throws Exception {
		install("com.example.notes", "Notes");
		host.findViewById(R.id.search_view_clean).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host);
		((EditText) host.findViewById(R.id.search_view_edit)).setText("note");
		idleForASecond();
		assertEquals(0, ((LinearLayout) host.findViewById(R.id.msearch_main_container)).getChildCount());
	}

	@Test
	public void theSearchViewShowsItsTypeButton() {
		((SimpleSearchView) host.findViewById(R.id.searchView)).setTypeButtonShow(true);
		assertEquals(View.VISIBLE, host.findViewById(R.id.search_view_type_toggle).getVisibility());
	}

	@Test
	public void theSearchInputBecomesEditableAgain() {
		SimpleSearchView searchView = (SimpleSearchView) host.findViewById(R.id.searchView);
		// Editing is turned off and back on, and the input type must return to plain text rather
		// than keep the value set while it was off.
		searchView.setEditable(false);
		searchView.setEditable(true);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) host.findViewById(R.id.search_view_edit)).getInputType());
	}

	@Test
	public void aCloseBroadcastWithoutSignatureKeepsTheCard() {
		// The intent carries only its action and no extras; idling delivers it, and the card must
		// stay open.
		SmartKey.getInstance().sendBroadcast(new Intent(SearchWidgetActivity.SEARCH_ACTION_NEW_ACTIVITY));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.isFinishing());
	}

	@Test
	public void anEmptyQueryLoadsNothing() {
		((EditText) host.findViewById(R.id.search_view_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf((WebView) host.findViewById(R.id.result_webview)).getLastLoadedUrl());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
