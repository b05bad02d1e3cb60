/*
 * Each instance reads the stored list once, and addUserReply rereads and rewrites it. sync()
 * passes an empty developer list, then the replies added since the last sync.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the feedback SDK's Conversation: the user's replies, kept on the device as a JSON
 * list in the feedback preferences. With no developer side, a sync "sends" the new replies at once
 * and brings no developer reply.
 */
public class Conversation {

	/** Told what a sync brought and sent. */
	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		JSONArray stored = stored();
		for (int i = 0; i < stored.length(); i++) {
			JSONObject json = stored.optJSONObject(i);
			replies.add(new Reply(json.optString("content"), new Date(json.optLong("datetime"))));
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		Reply reply = new Reply(content, new Date());
		replies.add(reply);
		unsent.add(reply);
		JSONArray stored = stored();
		try {
			stored.put(new JSONObject().put("content", content).put("datetime", reply.getDatetime().getTime()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString("conversation", stored.toString()).commit();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		listener.onReceiveDevReply(new ArrayList<DevReply>());
		listener.onSendUserReply(sent);
	}

	private JSONArray stored() {
		try {
			return new JSONArray(prefs.getString("conversation", "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
