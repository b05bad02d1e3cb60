/*
 * The listener is dropped, so onDataReceived never runs, unlike the SDK once online parameters
 * arrive.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's MobclickAgent: the members the app calls, with no service
 * behind them. Events and errors go nowhere; online configuration has no server here, so it
 * reports no parameters.
 */
public class MobclickAgent {

	public static void onResume(Context context) {}

	public static void onPause(Context context) {}

	public static void onEvent(Context context, String eventId) {}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {}

	public static void reportError(Context context, Throwable error) {}

	public static void updateOnlineConfig(Context context) {}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {}

	/** No online parameters exist here: every key gives the empty string. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
