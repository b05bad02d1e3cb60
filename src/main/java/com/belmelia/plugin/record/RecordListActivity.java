/*
 * Shows the saved recordings as an expandable list inside a plugin dialog. Each file is one group,
 * and each group has a single child row with rename, share and delete buttons. onCreateView reads
 * the launching bundle, loads the files and binds the adapter, then registers a receiver. The
 * rename and delete dialogs report back by broadcast, and that receiver turns each broadcast into
 * a file operation and a list update. The lists files and records are indexed by the same
 * position, so every change to one is mirrored in the other. onDestroy unregisters the receiver.
 */
package com.belmelia.plugin.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.KeyEvent.Callback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.record.model.RecordItem;
import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.BaseDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements KeyEvent.Callback so the back key leads to RecordContentActivity with the stored
 * bundle; onKeyDown is the only key method that ever consumes an event.
 */
public class RecordListActivity extends BaseDialog implements Callback, OnClickListener {
	/* 录音列表对话框 */

	public static final String RECORD_RENAME = "com.belmelia.plugin.record.rename";
	/**
	 * RecordRenameDialog sends RECORD_RENAME with "pos" and "name" extras; RECORD_DELETE is
	 * handled using its "pos" extra only.
	 */
	public static final String RECORD_DELETE = "com.belmelia.plugin.record.delete";
	private LinearLayout closeLayout;
	private ImageView topImage;
	private ExpandableListView listView;
	private LinearLayout emptyView = null;
	private Activity activity;
	private List<RecordItem> records;
	private RecordListAdapter adapter;
	private Bundle bundle;
	/**
	 * Defaults to true; while true, loadRecords drops the first file returned by listRecordFiles
	 * before building the list.
	 */
	private boolean running = true;
	private RecordReceiver receiver = null;
	/**
	 * Kept index for index with records, so a list position also locates its file for rename and
	 * delete.
	 */
	private List<File> files;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		View view = inflater.inflate(
				R.layout.action_record_list_activity, null);
		topImage = (ImageView) view
				.findViewById(R.id.action_record_list_top_other);
		topImage.setOnClickListener(this);

		// The bundle is kept so it can be handed to RecordContentActivity on back or top-image
		// click; a stop.key.activity broadcast later replaces it.
		bundle = activity.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			running = bundle.getBoolean("isRunning");
			if (bundle.containsKey("isRemove")) {
				boolean isRemove = bundle.getBoolean("isRemove");
				if (isRemove) {
					// Cancels the notification with id -99, but only when the caller passed
					// isRemove as true.
					SystemServices.getNotificationManager(activity).cancel(-99);
				}
			}
		}
		// The adapter receives this same list instance, so removals and renames made through
		// records appear after notifyDataSetChanged.
		records = loadRecords();
		listView = (ExpandableListView) view
				.findViewById(R.id.action_record_list_listview);

		adapter = new RecordListAdapter(activity, records);

		listView.setAdapter(adapter);
		// Guarded so nothing is expanded or selected when there are no recordings.
		if (adapter.getGroupCount() > 0) {
			listView.expandGroup(0);
			listView.setSelectedGroup(0);
		}
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

				// Keeps at most one group open: expanding group 2 collapses groups 0, 1 and every
				// later group.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true consumes clicks on the child row itself; its buttons handle their
				// own clicks.
				return true;
			}
		});

		emptyView = (LinearLayout) view
				.findViewById(R.id.action_record_empty_view);
		// With no recordings, the empty view replaces the list entirely.
		if (records == null || records.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		closeLayout = (LinearLayout) view
				.findViewById(R.id.action_record_list_layout2);
		closeLayout.setOnClickListener(this);

		// 注册接收广播
		registerRecordReceiver();

		return view;
	}

	@Override
	public void onDestroy() {
		unregisterRecordReceiver();
		super.onDestroy();
	}

	/**
	 * 注册录音处理广播
	 */
	private void registerRecordReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECORD_RENAME);
		filter.addAction(RECORD_DELETE);
		filter.addAction("com.belmelia.plugin.record.finish");
		filter.addAction("com.belmelia.plugin.record.stop.key.activity");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Maximum priority puts this receiver first for ordered broadcasts carrying these actions.
		filter.setPriority(Integer.MAX_VALUE);
		receiver = new RecordReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later, a receiver registered at runtime must declare whether it is
			// exported; here it is registered as not exported.
			this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.activity.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 注销录音处理广播
	 */
	private void unregisterRecordReceiver() {
		// The null check plus reset makes repeated calls harmless, since unregistering an already
		// removed receiver would throw.
		if (receiver != null) {
			this.activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onClick(View src) {

		if (src.getId() == R.id.action_record_list_top_other) {
			Navigator.startActivityWithExtras(RecordContentActivity.class, this.bundle, this.activity);
		} else if (src.getId() == R.id.action_record_list_layout2) {
			this.getActivity().finish();
			// No enter animation; the dialog leaves with the activity_out_to_top animation looked
			// up by name.
			this.getActivity().overridePendingTransition(0,  ResourceUtils.getAnimId("activity_out_to_top"));
		} 

	}

	/**
	 * 装载录音列表
	 * 
	 * @return 录音列表
	 */
	private List<RecordItem> loadRecords() {
		List<RecordItem> records = new ArrayList<RecordItem>();
		// The order returned here decides which file is dropped while running and which item
		// starts expanded.
		files = Navigator.listRecordFiles(RecordStorage.RECORD_DIR);
		if (files != null && files.size() != 0) {
			if (running) {
				files.remove(0);
			}

			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// Only the first item starts expanded. The display name cuts the last four
				// characters, so "memo.amr" becomes "memo"; each name is expected to end in a
				// four-character extension.
				boolean expand = (i == 0);
				RecordItem dto = new RecordItem(i, file.getName().substring(0,
						file.getName().length() - 4), file.getAbsolutePath(),
						expand);

				records.add(dto);
			}
		}

		return records;
	}

	/**
	 * 重命名录音文件
	 * 
	 * @param pos
	 * @param newFileName
	 */
	private boolean rename(int pos, String newFileName) {
		// Returns true only when the file was actually moved, and the receiver updates the list
		// item only in that case.
		boolean renamed = false;
		if (files != null && files.size() != 0 && pos >= 0
				&& pos < files.size()) {
			// The new name gets ".amr" appended and is placed in the record directory.
			String newPath = RecordStorage.RECORD_DIR + newFileName
					+ ".amr";
			File destFile = new File(newPath);
			// Rejects any name whose canonical location is not directly inside the record
			// directory, such as one containing "../".
			if (!isInRecordDir(destFile)) {
				return false;
			}
			// An existing target is never overwritten: a toast is shown and renamed stays false.
			if (destFile.exists()) {
				Toast.makeText(
						activity,
						R.string.action_record_list_toast_cannot_rename_file_occupied,
						Toast.LENGTH_SHORT).show();
			} else if (files.get(pos).renameTo(destFile)) {
				// Replaces the entry so later rename or delete calls at this position use the new
				// path.
				files.set(pos, destFile);
				renamed = true;
			}
		}
		return renamed;
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the parent is compared; an
	 * IOException counts as outside the directory.
	 */
	private static boolean isInRecordDir(File file) {
		try {
			File base = new File(RecordStorage.RECORD_DIR).getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 删除录音文件
	 * 
	 * @param pos
	 */
	private boolean deleteRecordFile(int pos) {

		// The result of Navigator.deleteFile decides whether removeRecordAt shrinks the lists or
		// shows a toast.
		if (files != null && files.size() != 0 && pos < files.size()) {
			File file = files.get(pos);
			return Navigator.deleteFile(file.getAbsolutePath());

		}
		return false;
	}

	/**
	 * 监听广播事件，进行重命名和删除等功能
	 * 
	 */
	private class RecordReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent src) {
			String action = src.getAction();
			if (action.equals(RECORD_RENAME)) {
				// Reads "name" as a serializable extra, which the String that RecordRenameDialog
				// puts with putExtra satisfies.
				String newName = (String) src.getSerializableExtra("name");
				// A missing "pos" defaults to 0.
				int pos = src.getIntExtra("pos", 0);
				// The item is renamed only after the file rename succeeds, so the shown name keeps
				// matching the file on disk.
				if (rename(pos, newName)) {
					RecordItem recordItem = records.get(pos);
					recordItem.setName(newName);
					adapter.notifyDataSetChanged();
				}
				// 从文件里进行删除操作，然后对话框列表进行删除操作
			} else if (action.equals(RECORD_DELETE)) {
				int pos = src.getIntExtra("pos", 0);
				removeRecordAt(pos);
			} else if (action.equals("com.belmelia.plugin.record.finish")) {
				RecordListActivity.this.getActivity().finish();
			} else if (action
					.equals("com.belmelia.plugin.record.stop.key.activity")) {
				// Replaces the bundle that back navigation later passes to RecordContentActivity.
				bundle = src.getBundleExtra("bundle");
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {

				String reason = src.getStringExtra("reason");
				// When the system closes dialogs with the reason "homekey", the receiver sends the
				// show.notification.list.key.back action through Navigator.
				if ("homekey".equals(reason)) {
					// home
					Navigator
							.sendAction("com.belmelia.plugin.record.show.notification.list.key.back",
									context);
				}
			}
		}
	}

	/**
	 * 从文件列表和对话框列表移除选中的录音
	 * 
	 * @param positon
	 */
	private void removeRecordAt(final int positon) {

		// getChildAt counts only the views currently on screen, so a row view is found only when
		// that index is on screen.
		listView.collapseGroup(positon);
		final View rowView = listView.getChildAt(positon);
		// With no view to animate, the file is deleted at once.
		if (rowView == null) {
			if (deleteRecordFile(positon)) {
				files.remove(positon);
				// files and records shrink together so that their positions stay aligned.
				records.remove(positon);
				// Removing the last recording swaps the list for the empty view instead of
				// refreshing the adapter.
				if (records == null || records.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(activity, R.string.action_record_list_toast_cannot_delete_file_occupied, Toast.LENGTH_SHORT)
					.show();
			}
		} else {
			// Otherwise the same delete-and-update sequence runs when the remove animation ends.
			final Animation animation = AnimationUtils.loadAnimation(
					rowView.getContext(), R.anim.action_record_remove_anim);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					if (deleteRecordFile(positon)) {
						files.remove(positon);
						records.remove(positon);
						if (records == null || records.size() == 0) {
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(activity, R.string.action_record_list_toast_cannot_delete_file_occupied, Toast.LENGTH_SHORT)
							.show();
					}
					// Clearing the animation keeps a recycled row from staying in the animation's
					// end state.
					animation.cancel();
					rowView.clearAnimation();
				}
			});
			rowView.startAnimation(animation);
		}
	}

	/**
	 * 录音列表适配器
	 */
	private final class RecordListAdapter extends BaseExpandableListAdapter {

		/**
		 * Holds the activity's own records list, not a copy.
		 */
		private List<RecordItem> records = null;
		private Context context = null;

		public RecordListAdapter(Context context, List<RecordItem> records) {

			this.context = context;
			this.records = records;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Each group has exactly one child, so the child is the group's own record.
			return records.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_record_list_item_child, null);
			}

			LinearLayout renameButton = (LinearLayout) convertView
					.findViewById(R.id.action_record_list_child_btn1);
			// Listeners are set again on every bind, so a recycled row acts on its current
			// groupPosition.
			renameButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// RecordRenameDialog receives the current name and position and reports back
					// through the RECORD_RENAME broadcast.
					Bundle bundle = new Bundle();
					bundle.putString("name",
							records.get(groupPosition).getName());
					bundle.putInt("pos", groupPosition);
					Navigator
							.startActivityWithExtras(RecordRenameDialog.class, bundle, context);
				}
			});

			LinearLayout shareButton = (LinearLayout) convertView
					.findViewById(R.id.action_record_list_child_btn2);
			shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Navigator.shareFile(records.get(groupPosition).getName(),
							context);
				}
			});

			LinearLayout deleteButton = (LinearLayout) convertView
					.findViewById(R.id.action_record_list_child_btn3);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens RecordDeleteDialog with the same "name" and "pos" extras that the
					// rename button uses.
					Bundle bundle = new Bundle();
					bundle.putString("name",
							records.get(groupPosition).getName());
					bundle.putInt("pos", groupPosition);
					Navigator.startActivityWithExtras(RecordDeleteDialog.class,
							bundle, context);
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// One child per group: the action row.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return records.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			if (null != records) {
				return records.size();
			}

			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_record_list_item_parent, null);
			}
			

			final RecordItem dto = records.get(groupPosition);

			TextView textView = (TextView) convertView
					.findViewById(R.id.action_record_list_praent_tv);
			textView.setText(dto.getName());

			ImageView button = (ImageView) convertView
					.findViewById(R.id.action_record_list_praent_img);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a file URI from the record directory, the display name and ".amr",
					// and asks another app to open it as audio/amr.
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + RecordStorage.RECORD_DIR
									+ dto.getName() + ".amr"),
							"audio/amr");
					context.startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			// Ids equal positions, so they shift whenever an earlier record is removed.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}
	}

	/**
	 * Back opens RecordContentActivity with the stored bundle and consumes the event; every other
	 * key goes unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Navigator.startActivityWithExtras(RecordContentActivity.class, this.bundle,this.activity);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

}
