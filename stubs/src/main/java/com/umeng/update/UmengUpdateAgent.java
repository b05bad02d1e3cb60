package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update SDK's UmengUpdateAgent: there is no update server here, so no update
 * is ever found.
 */
public class UmengUpdateAgent {

	public static void silentUpdate(Context context) {}
}
