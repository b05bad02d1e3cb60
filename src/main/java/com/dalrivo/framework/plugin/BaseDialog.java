/*
 * Base class for plugin screens built as support fragments. The hosting activity reads the
 * action-bar view and passes on the finish notice.
 */
package com.dalrivo.framework.plugin;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A plugin's screen. Starting its class as an activity shows it in a free PoolableActivity, which
 * puts getActionBar() above it and tells it when the host finishes.
 */
public abstract class BaseDialog extends Fragment {

	/** A view to show above the dialog, or null for none. */
	public View getActionBar() {
		return null;
	}

	/**
	 * Empty by default, so a screen that holds nothing needs no override.
	 */
	public void onActivityFinished() {
	}
}
