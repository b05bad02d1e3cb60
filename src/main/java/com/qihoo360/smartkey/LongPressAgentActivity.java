/*
 * Sends a message with what = 4 through MessageHub and finishes at once, showing no layout.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.os.Bundle;

import unnamed.MessageHub;

public class LongPressAgentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MessageHub.getInstance().obtainMessage(4).sendToTarget();
		finish();
	}
}
