/*
 * Gives the inherited headset-check activity this app's layout; all other behaviour comes from
 * HeadsetResolveActivity.
 */
package com.dalrivo.platform;

import android.os.Bundle;

/**
 * The headset check dialog of this app: asks for a press of the headset key. Opened by the
 * action com.dalrivo.intent.action.HEADSET_RESOLVE.
 */
public class HeadsetResolveActivityImpl extends HeadsetResolveActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the base class's setup runs first.
		setContentView(R.layout.activity_headset_resolve);
	}
}
