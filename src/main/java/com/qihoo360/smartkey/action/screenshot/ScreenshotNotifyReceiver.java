/*
 * Handles a broadcast about a saved screenshot that carries a data URI and a file path extra. If
 * the file at that path no longer exists, it shows a toast. If the capture_share flag is set, it
 * opens a share chooser for the file. Otherwise it opens the URI for viewing.
 */
package com.qihoo360.smartkey.action.screenshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qihoo360.smartkey.action.camera.cameranormal.Util;
import com.qihoo360.smartkey.util.ActivityUtil;

import java.io.File;

public class ScreenshotNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the path extra or without a data URI is ignored with no message.
		if (intent.hasExtra("CANOCIAL_PATH")) {
			Uri fileUri = intent.getData();
			if (fileUri != null) {
				String canocialPathString = intent.getStringExtra("CANOCIAL_PATH");
				File imageFile = new File(canocialPathString);
				if (!imageFile.exists() ) {
					Toast.makeText(context, "文件已删除...", Toast.LENGTH_LONG).show();
				} else if (intent.getBooleanExtra("capture_share",false)) {
					try {
						ActivityUtil.ensureVisible(context);
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_TEXT, "Acme智键陪你一起 #说走就走的旅行#");
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFile.getAbsolutePath()));
						// The chooser runs in a new, cleared task without history because a
						// receiver has no activity task of its own. Any failure is only printed.
						context.startActivity(Intent.createChooser(shareIntent, "分享")
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_CLEAR_TASK));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Util.viewUri(fileUri, context);
				}
			}
		}
	}
}
