/*
 * Rewinds a MediaPlayer to position 0 when playback completes, so the same sound can be played
 * again from the start.
 */
package com.qihoo360.smartkey.action.qrcodescan.scanner;

import android.media.MediaPlayer;

class RewindCompletionListener  implements MediaPlayer.OnCompletionListener {

	final QrcodeScanActivity activity;

	RewindCompletionListener(QrcodeScanActivity activity) {
		this.activity = activity;
    }

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }

}
