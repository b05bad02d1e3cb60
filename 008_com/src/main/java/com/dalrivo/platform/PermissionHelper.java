package com.dalrivo.platform;

import android.app.Activity;
import android.view.View;

/**
 * Guides the user through a vendor's permission settings for this app; the finish callback
 * is told when the guide is over.
 */
public class PermissionHelper {
	private final Activity activity;
	private final View.OnClickListener listener;
	private FinishCallback finishCallback;

	public PermissionHelper(Activity activity, View.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	public interface FinishCallback {
		void onFinish();
	}
}
