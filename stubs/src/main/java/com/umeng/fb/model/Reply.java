package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for the feedback SDK's Reply: one message of a conversation and when it was written.
 */
public class Reply {
	private final String content;
	private final Date datetime;

	Reply(String content, Date datetime) {
		this.content = content;
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}
}
