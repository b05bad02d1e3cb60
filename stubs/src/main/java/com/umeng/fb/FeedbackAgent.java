/*
 * Each getDefaultConversation() builds a new Conversation from the stored preferences, so replies
 * one instance leaves unsent are not seen by another. A stored contact that is not valid JSON
 * reads back as null.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the feedback SDK's FeedbackAgent. There is no feedback server: the conversation
 * and the user's contact are kept on the device (preferences "umeng_feedback") and no developer
 * replies arrive. The conversation screen is the app's activity that answers ACTION_CONVERSATION.
 */
public class FeedbackAgent {
	/** The action of the app's conversation screen, which startFeedbackActivity() opens. */
	public static final String ACTION_CONVERSATION = "com.umeng.fb.action.CONVERSATION";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Fetches the developer's replies: there is no developer side, so there is nothing to fetch. */
	public void sync() {
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs(context));
	}

	/** null until a contact has been stored. */
	public UserInfo getUserInfo() {
		String stored = prefs(context).getString("user_info", null);
		if (stored == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(stored);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				contact.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		prefs(context).edit().putString("user_info", new JSONObject(info.getContact()).toString()).commit();
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(ACTION_CONVERSATION).setPackage(context.getPackageName()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}
}
