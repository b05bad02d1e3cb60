/*
 * Adapter that feeds action entries into the picker list and reuses row views through a holder
 * stored as each view's tag. Each row shows the entry's cached icon and label. It marks the entry
 * whose package and class both equal the activity's current packageName and className.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.smartkey.R;

import java.util.List;

class ActionListAdapter extends BaseAdapter {

	final ToolBoxSelectActionActivity activity;
	private Context context;
	private List<ActionEntry> items;

	/**
	 * Items must hold ActionEntry objects, because getView reads each element as one.
	 */
	public ActionListAdapter(ToolBoxSelectActionActivity activity, Context context, List items) {
		super();
		this.activity = activity;
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ActionViewHolder holder;
		// A recycled row already carries its holder in its tag, which avoids repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.toolbox_action_entry_item, null);
			holder = new ActionViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.action_entry_icon);
			holder.label = (TextView) convertView.findViewById(R.id.action_entry_label);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.action_entry_select_icon);

			convertView.setTag(holder);
		} else
			holder = (ActionViewHolder) convertView.getTag();

		ActionEntry entry = items.get(position);
		if (entry != null) {
			holder.icon.setImageDrawable(entry.getIcon(context));
			holder.label.setText(entry.getLabel(context));
			// Both package and class must match, so another activity of the same package stays
			// unmarked. Entries with a null package never match, because the activity's
			// packageName must be non-null.
			if (activity.packageName != null && activity.packageName.equals(entry.getPackageName()) && activity.className != null
					&& activity.className.equals(entry.getClassName())) {
				holder.selectedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.toolbox_action_select_btn));
			} else {
				// Clearing is needed because a recycled row may still show the mark left by a
				// previously bound entry.
				holder.selectedIcon.setImageDrawable(null);
			}
		}
		return convertView;
	}
}
