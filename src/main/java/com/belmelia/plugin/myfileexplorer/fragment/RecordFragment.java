/*
 * A recordings tab that gives TabFragment its label, an AMR audio MIME type, and the files the
 * record plugin's Navigator lists from its record directory.
 */
package com.belmelia.plugin.myfileexplorer.fragment;

import com.belmelia.plugin.myfileexplorer.R;
import com.belmelia.plugin.record.Navigator;
import com.belmelia.plugin.record.RecordStorage;

import java.io.File;
import java.util.List;

/**
 * The explorer's tab of the recordings the record plugin made.
 */
public class RecordFragment extends TabFragment {

	@Override
	protected int getLabel() {
		return R.string.action_myfileexplorer_tab_record;
	}

	@Override
	protected String getMimeType() {
		return "audio/amr";
	}

	@Override
	protected List<File> listFiles() {
		return Navigator.listRecordFiles(RecordStorage.RECORD_DIR);
	}
}
