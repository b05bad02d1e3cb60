/*
 * Callback through which the panel starts an activity for a result.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Intent;

public interface ActivityStarter {
	void startForResult(Intent intent, int requestCode);
}
