/*
 * Holds Builder, a subclass of the platform AlertDialog.Builder that adds nothing but its
 * constructor.
 */
package com.belmelia.plugin.search;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts of the search card.
 */
public final class AlertDialogHelper {
	private AlertDialogHelper() {
	}

	/** A plain alert dialog builder. */
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
