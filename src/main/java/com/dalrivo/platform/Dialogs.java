/*
 * Static helpers that build an alert dialog and show it at once.
 */
package com.dalrivo.platform;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small dialogs the screens show.
 */
public final class Dialogs {
	private Dialogs() {}

	/** A message with one button that closes it. */
	public static void showAlert(Context context, CharSequence title, String message, int buttonText) {
		// A null listener on the positive button means a tap only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
	}
}
