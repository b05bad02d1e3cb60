package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for the feedback SDK's DevReply, a reply from the developer. The stand-in has no
 * developer side, so none is ever made.
 */
public class DevReply extends Reply {

	DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
