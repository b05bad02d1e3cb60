/*
 * Shows one tab of the file explorer: createTabView makes the label view, and onCreateView builds
 * the page as a list of the names of the files the subclass returns from listFiles. The File list
 * is kept in a field so that a tapped row's position finds its file. The tap then sends an
 * ACTION_VIEW intent with that file and the subclass's MIME type.
 */
package com.belmelia.plugin.myfileexplorer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.myfileexplorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the file explorer: its label above the pager and, as its page, the list of its
 * files; tapping one opens it in an app that views its type.
 */
public abstract class TabFragment extends Fragment {
	/**
	 * Holds the files in the order shown. It is set on each onCreateView and read by row taps, so
	 * row position i is files.get(i).
	 */
	private List<File> files;

	/**
	 * The string resource id of the tab's label, passed to setText.
	 */
	protected abstract int getLabel();

	/** The files to show, newest first. */
	protected abstract List<File> listFiles();

	protected abstract String getMimeType();

	/** The tab's label; the explorer makes it select this tab's page. */
	public View createTabView(LayoutInflater inflater) {
		TextView tab = (TextView) inflater.inflate(R.layout.action_myfileexplorer_tab, null);
		tab.setText(getLabel());
		return tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_myfileexplorer_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.action_myfileexplorer_list);
		// When listFiles returns nothing, the empty view stands in for the list.
		list.setEmptyView(view.findViewById(R.id.action_myfileexplorer_empty));
		files = listFiles();
		List<String> names = new ArrayList<String>();
		for (File file : files)
			names.add(file.getName());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.action_myfileexplorer_item, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent view = new Intent(Intent.ACTION_VIEW);
				// The type comes from getMimeType, not from the file's extension.
				view.setDataAndType(Uri.fromFile(files.get(position)), getMimeType());
				startActivity(view);
			}
		});
		return view;
	}
}
