/*
 * Makes the explorer's video tab, which lists the .mp4 files of VideoHelper.VIDEO_DIR newest first
 * and opens a tapped one as video/mp4.
 */
package com.belmelia.plugin.myfileexplorer.fragment;

import com.belmelia.plugin.myfileexplorer.R;
import com.belmelia.plugin.video.VideoHelper;

import java.io.File;
import java.util.List;

/**
 * The explorer's tab of the videos the video plugin recorded.
 */
public class VideoFragment extends TabFragment {

	@Override
	protected int getLabel() {
		return R.string.action_myfileexplorer_tab_video;
	}

	@Override
	protected String getMimeType() {
		return "video/mp4";
	}

	@Override
	protected List<File> listFiles() {
		return VideoHelper.listVideoFiles(VideoHelper.VIDEO_DIR);
	}
}
