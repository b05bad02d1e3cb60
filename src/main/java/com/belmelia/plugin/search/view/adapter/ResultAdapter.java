/*
 * Filters the installed apps by label for the search card and shows the matches as rows in a
 * LinearLayout. The filter from getFilter reads LocalApps.CacheStore and keeps the apps whose
 * label contains the query, ignoring case. Publishing replaces results and rebuilds the
 * container's rows with getView. Each row launches its app in a new task and finishes the card's
 * activity.
 */
package com.belmelia.plugin.search.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelia.plugin.search.apps.LocalApps;
import com.belmelia.plugin.search.callback.SearchCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Local results of the search card: the installed apps whose label contains the query, one row
 * each in the container. Tapping a row opens the app and closes the card.
 */
public class ResultAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	private final LinearLayout container;
	private final SearchCallback callback;
	/**
	 * Replaced, not changed, by each published filter. It starts empty, so getCount is 0 before
	 * the first filter.
	 */
	private List<ResolveInfo> results = new ArrayList<ResolveInfo>();

	public ResultAdapter(Context context, LinearLayout container, SearchCallback callback) {
		this.context = context;
		this.container = container;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public ResolveInfo getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResolveInfo info = getItem(position);
		PackageManager pm = context.getPackageManager();
		// Makes a new TextView on every call; convertView is never reused.
		TextView row = new TextView(context);
		row.setText(info.loadLabel(pm));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(pm), null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				// The explicit component from the ResolveInfo sends the launch to that exact
				// activity.
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Closing the card afterwards leaves the opened app in front.
				callback.getMainActivity().finish();
			}
		});
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The query and each label are lowercased with the default locale, so "CA" becomes
				// "ca" and matches "Camera" and "Calculator". An empty query matches every app.
				String query = constraint.toString().toLowerCase(Locale.getDefault());
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
				// Runs on the filter's worker thread. If nothing is cached yet, the first call
				// reads the package manager here.
				for (ResolveInfo info : LocalApps.CacheStore.getApps(context)) {
					if (info.loadLabel(pm).toString().toLowerCase(Locale.getDefault()).contains(query))
						matches.add(info);
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filtered) {
				results = (List<ResolveInfo>) filtered.values;
				notifyDataSetChanged();
				// The container, not a ListView, shows the rows, so it is cleared and refilled,
				// and hidden when nothing matches.
				container.removeAllViews();
				for (int i = 0; i < results.size(); i++)
					container.addView(getView(i, null, container));
				container.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
			}
		};
	}
}
