/*
 * Wraps InputMethodManager to show or hide the soft keyboard for a view. requestKeyboard focuses a
 * view first, then shows the keyboard for whichever descendant took the focus.
 */
package com.belmelia.plugin.search.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for the search input.
 */
public final class KeyboardUtils {
	private KeyboardUtils() {
	}

	public static void showKeyboard(View view) {
		inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		// Hiding uses the view's window token, so it only takes effect while the view is attached
		// to a window.
		inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Moves the focus into the view and, when it took it, shows the keyboard for the focused input. */
	public static void requestKeyboard(View view) {
		if (view.requestFocus())
			showKeyboard(view.findFocus());
	}

	private static InputMethodManager inputMethodManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
