/*
 * Asks before deleting a video. The host intent's "bundle" gives the position, OK broadcasts
 * VideoListActivity.VIDEO_DELETE with it as "pos", and both buttons finish the activity. The
 * screen slides in from the bottom when created and out to the bottom when finished.
 */
package com.belmelia.plugin.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.plugin.BaseDialog;

/**
 * Confirmation for deleting one video. OK broadcasts VIDEO_DELETE with the item's position
 * ("pos" of the host's "bundle"); Cancel only closes.
 */
public class VideoDeleteDialog extends BaseDialog implements View.OnClickListener {
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_video_delete_dialog, null);
		// A bundle without "pos" gives 0, the first item.
		position = getActivity().getIntent().getBundleExtra("bundle").getInt("pos", 0);
		view.findViewById(R.id.action_video_delete_dialog_ok).setOnClickListener(this);
		view.findViewById(R.id.action_video_delete_dialog_cancle).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces the enter animation with a slide from the bottom; 0 means no animation for the
		// activity below.
		getActivity().overridePendingTransition(ResourceUtils.getAnimId("activity_in_from_bottom"), 0);
	}

	@Override
	public void onActivityFinished() {
		getActivity().overridePendingTransition(0, ResourceUtils.getAnimId("activity_out_to_bottom"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_video_delete_dialog_ok)
			getActivity().sendBroadcast(new Intent(VideoListActivity.VIDEO_DELETE).putExtra("pos", position));
		getActivity().finish();
	}
}
