/*
 * Stores an activity, a click listener and an optional finish callback, and declares the
 * one-method callback interface that callers implement.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.view.View;

/**
 * Holds what a vendor tutorial hands it: the tutorial, its click listener and the callback for the
 * end of the tutorial. It opens no settings and calls none of them itself.
 */
public class PermissionHelper {
	private final Activity activity;
	private final View.OnClickListener listener;
	/**
	 * Not final, so it can be set or replaced after construction; it is null until
	 * setFinishCallback is called.
	 */
	private FinishCallback finishCallback;

	public PermissionHelper(Activity activity, View.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	/**
	 * MiuiPermissionFinishCallback implements this.
	 */
	public interface FinishCallback {
		void onFinish();
	}
}
