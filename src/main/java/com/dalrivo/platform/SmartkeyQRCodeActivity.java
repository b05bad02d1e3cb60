/*
 * Shows a fixed QR-code layout and closes when the action bar's home or up button is pressed.
 */
package com.dalrivo.platform;

import android.os.Bundle;
import android.view.View;

/**
 * Shows the QR code a friend scans to get the app (the QR icon of About's share row).
 */
public class SmartkeyQRCodeActivity extends AbstractActivity implements AbstractActivity.ActionBarHomeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartkey_qrcode);
		// Registers this activity as the listener, so a home or up click reaches
		// onActionBarHomeAndUpClick.
		setHomeAndUpListener(this);
	}

	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}
}
