package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's UserInfo: the user's contact details, by kind.
 */
public class UserInfo {
	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
