/*
 * Shows the page with a download choice and a cancel choice. Both buttons end the hosting
 * activity: download first opens the game's download address in whatever app views it.
 */
package com.belmelia.plugin.boombeach;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

/**
 * The download dialog BoombeachAction shows, through the ALERT host, when the game is not
 * installed: download opens BoombeachAction.DOWNLOAD_URL, cancel closes.
 */
public class BoombeachDownloadDialog extends Fragment implements View.OnClickListener {
	private static final Logger log = LoggerFactory.getLogger(BoombeachDownloadDialog.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_boombeach_download_dialog, container, false);
		// Both buttons share one listener, which tells them apart by view id.
		view.findViewById(R.id.action_boombeach_dialog_ok).setOnClickListener(this);
		view.findViewById(R.id.action_boombeach_dialog_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_boombeach_dialog_ok) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BoombeachAction.DOWNLOAD_URL));
			// Needed because the address is opened as a new task on top of the hosting activity,
			// which is about to finish.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// With no app able to open the address, the error is only logged and the dialog
				// still closes.
				log.error(e);
			}
		}
		// Reached for either button, so cancelling and downloading both end the activity.
		getActivity().finish();
	}
}
