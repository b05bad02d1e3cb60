/*
 * Robolectric tests that drive the feedback screens through their views and read the results back
 * from the conversation list and from stored preferences. conversation renders every adapter row
 * and labels it by which text view is visible, so each check compares one bracketed string. Each
 * test idles the main looper after a click, because the screens post work there instead of
 * finishing it inside the click.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback through the feedback stand-in: the conversation and the contact form.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/** The conversation as shown: "me:" for the user's messages, "app:" for the answers. */
	private static String conversation(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.activity_feedback_conversation_history);
		ListAdapter adapter = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView builds a fresh row for each position, so the result does
			// not depend on which rows the ListView has laid out on screen.
			View row = adapter.getView(i, null, list);
			TextView local = (TextView) row.findViewById(R.id.activity_feedback_conversation_content_local);
			TextView remote = (TextView) row.findViewById(R.id.activity_feedback_conversation_content_remote);
			// A row shows one side only; the local view's visibility decides, and any row whose
			// local view is hidden is read as "app: " with the remote text.
			shown.add(local.getVisibility() == View.VISIBLE ? "me: " + local.getText() : "app: " + remote.getText());
		}
		return shown.toString();
	}

	@Test
	public void aMessageAppearsInTheConversationAndIsKept() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.activity_feedback_reply)).setText("The key does nothing");
		feedback.findViewById(R.id.activity_feedback_button_send).performClick();
		// Drains posted tasks so the sent message and the automatic answer are in the list before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String expected = "[me: The key does nothing, app: " + feedback.getString(R.string.activity_feedback_auto_reply) + "]";
		assertEquals(expected, conversation(feedback));
		// A second, freshly built activity must show the same two rows, which proves the
		// conversation is read back from storage and not only held by the first activity.
		assertEquals(expected, conversation(Robolectric.buildActivity(FeedbackActivity.class).setup().get()));
	}

	@Test
	public void theContactFormStoresTheContactAndOpensTheConversation() {
		FeedbackUserInfoActivity form = Robolectric.buildActivity(FeedbackUserInfoActivity.class).setup().get();
		((EditText) form.findViewById(R.id.activity_feedback_user_info_contact)).setText("me@example.org");
		((EditText) form.findViewById(R.id.activity_feedback_user_info_feed_msg)).setText("It stops after a call");
		form.findViewById(R.id.activity_feedback_user_info_define).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SmartKey app = SmartKey.getInstance();
		// The contact is checked in two places: the FeedbackAgent's user info under the key
		// "user_info", and the "user_info" preferences file opened in mode 0.
		assertEquals("me@example.org", new FeedbackAgent(app).getUserInfo().getContact().get("user_info"));
		assertEquals("me@example.org", app.getSharedPreferences("user_info", 0).getString("user_info", null));
		assertTrue(form.isFinishing());
		// The form's next intent is resolved through the package manager, so it passes whether the
		// intent names the class or an action the manifest maps to FeedbackActivity.
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		// The feedback text typed in the form becomes the only row, a user message, when the
		// conversation opens from that intent.
		assertEquals("[me: It stops after a call]", conversation(Robolectric.buildActivity(FeedbackActivity.class, next).setup().get()));
	}
}
