package com.belmelia.plugin.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.BaseDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseDialog {

	public static final String NOTIFICATION_ID = "notification_id";

	public static final String VIDEO_RENAME = "com.belmelia.plugin.video.rename";
	public static final String VIDEO_DELETE = "com.belmelia.plugin.video.delete";

	private Activity activity;
	private ExpandableListView listView;
	private VideoListAdapter adapter;
	private List<VideoItem> videoItems;
	private List<File> videoFiles;
	private VideoActionReceiver renameReceiver = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.action_video_list_activity, null);

		NotificationManager nm = SystemServices
				.getNotificationManager(getActivity());
		nm.cancelAll();

		collapseStatusBar(activity);

		videoItems = loadVideoItems();
		listView = (ExpandableListView) view.findViewById(R.id.action_video_list_listview);
		adapter = new VideoListAdapter(activity, videoItems);

		listView.setAdapter(adapter);
		if (adapter.getGroupCount() > 0) {
			listView.expandGroup(0);
			listView.setSelectedGroup(0);
		}

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition)
						listView.collapseGroup(i);
				}
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return true;
			}
		});

		if (videoItems == null || videoItems.size() == 0)
			Toast.makeText(activity, R.string.action_video_list_toast1, Toast.LENGTH_SHORT).show();

		registerRenameReceiver();

		return view;
	}

	@Override
	public void onDestroy() {
		unregisterRenameReceiver();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public static void collapseStatusBar(Context context) {
		try {
			// 获取状态栏管理器
			Object sbm = SystemServices.getStatusBarManager(context);
			// 获取状态栏类
			Class<?> clazz = sbm.getClass();
			Method method = null;
			// 不同版本获取方法不同
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				method = clazz.getMethod("collapse");
					method.invoke(sbm);
			} else {
				method = clazz.getMethod("collapsePanels");
					method.invoke(sbm);
			}

		} catch (Exception e) {
		}
	}

	// 注册广播接收器
	private void registerRenameReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(VideoListActivity.VIDEO_RENAME);
		intentFilter.addAction(VideoListActivity.VIDEO_DELETE);
		renameReceiver = new VideoActionReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(renameReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(renameReceiver, intentFilter);
		}
	}

	// 注销广播接收器
	private void unregisterRenameReceiver() {
		if (renameReceiver != null) {
			activity.unregisterReceiver(renameReceiver);
			renameReceiver = null;
		}

	}

	// 加载视频
	private List<VideoItem> loadVideoItems() {

		List<VideoItem> list = new ArrayList<VideoItem>();
		videoFiles = VideoHelper.listVideoFiles(VideoHelper.VIDEO_DIR);
		if (videoFiles != null && videoFiles.size() != 0) {
			for (int i = 0; i < videoFiles.size(); i++) {
				File file = videoFiles.get(i);
				boolean expand;
				if (i == 0) {
					expand = true;
				} else {
					expand = false;
				}
				VideoItem dto = new VideoItem(i, file.getName().substring(0, file.getName().length() - 4),
						file.getAbsolutePath(), expand);
				list.add(dto);
			}
		}
		return list;
	}

	// 重命名
	private boolean renameVideo(int positon, String name) {
		boolean renamed = false;

		if (videoFiles == null || videoFiles.size() == 0)
			return renamed;
		if (name == null || positon < 0 || positon >= videoFiles.size())
			return renamed;
		String path = VideoHelper.VIDEO_DIR + name + ".mp4";
		File file = new File(path);
		if (!isInVideoDir(file)) {
			return renamed;
		}
		if (file.exists()) {
			Toast.makeText(activity, R.string.action_video_list_toast2, Toast.LENGTH_SHORT).show();
		} else if (videoFiles.get(positon).renameTo(file)) {
			videoFiles.set(positon, file);
			renamed = true;
		}
		return renamed;
	}

	private static boolean isInVideoDir(File file) {
		try {
			String base = new File(VideoHelper.VIDEO_DIR).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 删除文件
	private boolean deleteVideoFile(int positon) {
		boolean flag = false;
		if (videoFiles != null && videoFiles.size() != 0 && positon < videoFiles.size())
			flag = VideoHelper.deleteVideo(videoFiles.get(positon).getAbsolutePath());
		return flag;
	}

	/*
	 * 删除视频
	 */
	private void removeVideoAt(final int positon) {

		listView.collapseGroup(positon);
		final View rowView = listView.getChildAt(positon);

		if (rowView == null) {
			if (deleteVideoFile(positon)) {
				videoFiles.remove(positon);
				videoItems.remove(positon);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, R.string.action_video_list_toast3, Toast.LENGTH_SHORT).show();
			}
		} else {
			Animation animation = AnimationUtils
					.loadAnimation(rowView.getContext(), R.anim.action_video_remove_anim);
			animation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					if (deleteVideoFile(positon)) {
						videoFiles.remove(positon);
						videoItems.remove(positon);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(activity, R.string.action_video_list_toast3, Toast.LENGTH_SHORT).show();
					}
					animation.cancel();
					rowView.clearAnimation();
				}
			});
			rowView.startAnimation(animation);
		}
	}

	// 视频列表
	private final class VideoListAdapter extends BaseExpandableListAdapter {

		private Context context; // 上下文
		private List<VideoItem> items; // 数据

		/**
		 * 构造方法
		 * 
		 * @param context
		 * @param list
		 */
		public VideoListAdapter(Context context, List<VideoItem> list) {
			super();
			this.context = context;
			this.items = list;
		}

		// 子元素方法
		public Object getChild(int groupPosition, int childPosition) {
			return this.items.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("InflateParams")
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_video_list_item_child, null);
			}
			final LinearLayout renameButton = (LinearLayout) convertView.findViewById(R.id.action_video_list_child_btn1);
			renameButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle(); // 创建一个Bundle对象，存放要传递的参数
					bundle.putString("name", items.get(groupPosition).getName());
					bundle.putInt("pos", groupPosition);
					VideoHelper.showDialog(VideoRenameDialog.class, bundle, context);
				}
			});

			final LinearLayout shareButton = (LinearLayout) convertView.findViewById(R.id.action_video_list_child_btn2);
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String name = items.get(groupPosition).getName();
					VideoHelper.shareVideo(name, context);
				}
			});

			final LinearLayout deleteButton = (LinearLayout) convertView.findViewById(R.id.action_video_list_child_btn3);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle(); // 创建一个Bundle对象，存放要传递的参数
					bundle.putString("name", items.get(groupPosition).getName());
					bundle.putInt("pos", groupPosition);
					VideoHelper.showDialog(VideoDeleteDialog.class, bundle, context);
				}

			});

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		// 组元素方法
		public Object getGroup(int groupPosition) {
			return this.items.get(groupPosition);
		}

		public int getGroupCount() {
			return this.items != null ? this.items.size() : 0;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("InflateParams")
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_video_list_item_parent, null);
			}

			final VideoItem dto = items.get(groupPosition);
			TextView name = (TextView) convertView.findViewById(R.id.action_video_list_praent_tv);
			name.setText(dto.getName());

			ImageView play = (ImageView) convertView.findViewById(R.id.action_video_list_praent_img);
			play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse("file://" + VideoHelper.VIDEO_DIR + dto.getName() + ".mp4"), "video/mp4");
					context.startActivity(it);
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	// 重命名和删除广播接收器
	private class VideoActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(VIDEO_RENAME)) {
				String name = (String) intent.getSerializableExtra("name");
				int pos = intent.getIntExtra("pos", 0);
				if (renameVideo(pos, name)) {
					videoItems.get(pos).setName(name);
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals(VIDEO_DELETE)) {
				int pos = intent.getIntExtra("pos", 0);
				removeVideoAt(pos);
			}

		}

	}
}
