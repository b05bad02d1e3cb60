/*
 * Shows a pickable list either of installed actions from the app's own repository or of other
 * apps' launcher activities, chosen by the "selected_id" extra, and lets the user search it. Data
 * is loaded on a worker thread and handed to the main thread through the handler, where
 * populateApps fills allAppInfos (the full set) and displayedApps (what the adapter shows). Typing
 * posts a debounced message that runs an AsyncTask filter over a copy of allAppInfos, whose result
 * replaces displayedApps. Tapping a row opens ActionSettingActivity, and an OK result from it is
 * passed back to this activity's caller.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.util.LauncherUtils;
import com.dalrivo.framework.util.PinyinUtils;
import com.dalrivo.framework.widget.ClearableEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppChooserActivity extends Activity implements Handler.Callback,
		TextWatcher, View.OnClickListener {

	/**
	 * Ranks launcher apps by package name; a higher value sorts nearer the top, and unlisted
	 * packages get 0.
	 */
	private static final Map<String, Integer> priorityMap = new HashMap<String, Integer>();

	static {
		priorityMap.put("com.tencent.mm", 10);
		priorityMap.put("com.sina.weibo", 9);
		priorityMap.put("com.tencent.mobileqq", 8);
		priorityMap.put("com.taobao.taobao", 7);
		priorityMap.put("com.kugou.android", 6);
	}

	/**
	 * Static so the static AppInfo constructor can compare each launcher entry against the current
	 * selection; the values are overwritten by every onCreate.
	 */
	private static String selectedPackageName;
	private static String selectedClassName;
	/**
	 * A value of 1 selects the installed-actions list, and any other value (default 0) selects the
	 * launcher-apps list.
	 */
	private int selectedId;

	private String gestureSignature;
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 0 means the data has loaded, 1 means a filter result is ready in its obj, and 2
	 * means the search text changed.
	 */
	private final Handler handler = new Handler(this);

	private boolean searchMode;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooser_app);
		overridePendingTransition(R.anim.activity_in_from_bottom,
				R.anim.activity_quit);

		selectedId = getIntent().getIntExtra("selected_id", 0);
		searchMode = false;

		listView = (ListView) findViewById(R.id.activity_app_chooser_lv_other_app);
		registerPackageReceiver();
		selectedPackageName = getIntent().getStringExtra("package_name");
		selectedClassName = getIntent().getStringExtra("class_name");
		gestureSignature = getIntent().getStringExtra("gesture_signature");

		searchEdit = (ClearableEditText) findViewById(R.id.activity_app_chooser_search_app_name);
		addAppView = (TextView) findViewById(R.id.activity_app_chooser_add_app);
		searchIcon = (ImageView) findViewById(R.id.activity_app_chooser_iv_search);
		backLayout = (LinearLayout) findViewById(R.id.activity_app_chooser_back_ll);
		searchBackLayout = (LinearLayout) findViewById(R.id.activty_app_chooser_search_back_ll);
		searchBackLayout.setOnClickListener(this);
		
		resultView = (TextView) findViewById(R.id.activity_app_chooser_result);
		resultView.setVisibility(View.VISIBLE);
		noResultView = findViewById(R.id.activity_app_chooser_lv_no_result);
		listView.setVisibility(View.INVISIBLE);

		// The adapter holds the displayedApps list itself, so later changes to it appear only
		// after notifyDataSetChanged.
		adapter = new AppListAdapter(this, displayedApps);
		listView.setAdapter(adapter);

		// init control
		if (searchMode) {
			addAppView.setVisibility(View.INVISIBLE);
		} else {
			addAppView.setVisibility(View.VISIBLE);
		}

		searchIcon.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Rows without an action name, or whose name has no stored ActionEntity, are
				// ignored and nothing is launched.
				AppInfo info = (AppInfo) parent.getItemAtPosition(position);
				String action = info.actionName;
				String packageName = info.packageName;
				String className = info.className;
				if (action == null || action.equals(""))
					return;

				ActionEntity ae = queryActionEntity(action);
				if (ae == null)
					return;

				// 跳转到响应操作的设置界面，之后进行手势映射
				Intent intent = new Intent();
				intent.putExtra("selected_action", action);
				intent.putExtra("package_name", packageName);
				intent.putExtra("class_name", className);
				intent.setClass(AppChooserActivity.this, ActionSettingActivity.class);
				intent.putExtra("gesture_signature", gestureSignature);
				intent.putExtra("action_entity", ae);
				// The result arrives in onActivityResult, which forwards any RESULT_OK regardless
				// of this request code.
				startActivityForResult(intent, 2);
				hideKeyboard();
			}
		});

		// Action mode hides the search icon, so search is only reachable in the launcher-apps
		// list.
		if (selectedId == 1) {
			searchIcon.setVisibility(View.INVISIBLE);
			addAppView.setText(R.string.activity_app_chooser_add_app);
			actionApps.clear();
			// The repository is read off the main thread and the finished actionApps list is
			// handed over by message 0, which populateApps then reads on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					//从清单里加载其他的操作项（除了通知和工具箱外已经激活的操作）
					List<ActionEntity> entities = new ArrayList<ActionEntity>();
					DaoProvider provider = (DaoProvider) getApplication();
					Repository<ActionEntity> aeDao = provider.getRepository(ActionEntity.class);
					entities.addAll(aeDao.queryAll());
					Iterator<ActionEntity> iterator = entities.iterator();
					while (iterator.hasNext()) {
						// Only entities in the installed state are kept.
						if(ActionEntity.STATE_INSTALLED != iterator.next().getState())
							iterator.remove();
					}	
					for(ActionEntity ae : entities){
						String actionName = ae.getName();
						// Two built-in actions are excluded by their full class names.
						if(!actionName.equals("com.belmelia.plugin.toolbox.ToolboxAction") && !actionName.equals("com.belmelia.plugin.notification.NotificationAction")){ //去掉工具箱操作
							if(null != ae){
								AppInfo appInfo = new AppInfo(AppChooserActivity.this, ae);
								actionApps.add(appInfo);
							}
						}
					}
					// When nothing qualifies, no message is sent, so the result view stays visible
					// and the list stays invisible.
					if (actionApps == null || actionApps.isEmpty()) {
						return;
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			loadLauncherApps();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pairs with the onPause call so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Must run after super.finish so the slide-out animation replaces the default exit
		// transition.
		overridePendingTransition(0, R.anim.activity_out_to_bottom);
	}

	/**
	 * One list row, built either from a stored action entity or from a launcher ResolveInfo;
	 * sortKey is the search key derived from the label and is matched by the filter as well as
	 * used for ordering.
	 */
	private static class AppInfo {
		private String actionName;
		private String packageName;
		private String className;
		private int priority;
		private String label;
		private String sortKey;
		private Drawable icon;
		private boolean checked;

		public AppInfo(AppChooserActivity ctx, ActionEntity ae) {
			Resources res = ctx.getResources();
			// A null entity yields a placeholder row with only a label and an empty-action icon,
			// leaving priority 0 and sortKey null.
			if (null == ae) {
				label = res.getString(R.string.activity_app_chooser_add_app);
				icon = res.getDrawable(R.drawable.ic_action_none);
			} else {
				actionName = ae.getName();
				Action.ActionDescriptor<Action<?>, ActionSetting> descriptor = ActionDescriptors.getDescriptor(actionName);
				label = res.getString(descriptor.getLabel());
				icon = res.getDrawable(descriptor.getIcon());
				className = actionName;
				packageName = ctx.getPackageName();
				if (label == null) {
					label = "";
					sortKey = "";
				} else {
					label = label.trim();
					sortKey = PinyinUtils.toSearchKey(PinyinUtils.toPinyin(label));
				}

				// Actions get 11, above every value in priorityMap, though actions and launcher
				// apps never share one list.
				priority = 11;
			}
		}

		public AppInfo(AppChooserActivity ctx, ResolveInfo info) {
			PackageManager pm = ctx.getPackageManager();

			// Every launcher row uses the same launcher action name, so each passes the non-empty
			// check in onItemClick.
			actionName = "com.belmelia.plugin.launcher.LauncherAction";
			packageName = info.activityInfo.packageName;
			if (priorityMap.containsKey(packageName)) {
				priority = priorityMap.get(packageName);
			} else {
				priority = 0;
			}
			className = info.activityInfo.name;
			icon = LauncherUtils.getAppIcon(packageName, className);

			int labelRes = info.activityInfo.labelRes;
			// A labelRes of 0 means the manifest gives no label resource, so the label is taken
			// from the launcher helper instead.
			if (labelRes == 0) {
				label = LauncherUtils.getAppLabel(packageName, className);
			} else {
				label = info.activityInfo.loadLabel(pm).toString();
			}

			if (label == null) {
				label = "";
				sortKey = "";
			} else {
				// Removes all whitespace, not just the ends: "My App" becomes "MyApp", unlike
				// action labels, which are only trimmed.
				label = label.replaceAll("\\s*", "");
				sortKey = PinyinUtils.toSearchKey(PinyinUtils.toPinyin(label));
			}
			// 通过包名和类名来确定是否选择
			checked = null != selectedPackageName && selectedPackageName.equals(packageName) && null != selectedClassName && selectedClassName.equals(className);
		}
	}

	/**
	 * Orders rows by priority descending, then by sortKey ascending; for priorities 10 and 8 it
	 * returns 8 - 10 = -2, putting the priority-10 row first.
	 */
	public class AppComparator implements Comparator<AppInfo> {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			return compareApps(lhs, rhs);
		}

		public int compareApps(AppInfo lhs, AppInfo rhs) {
			if (lhs.priority == rhs.priority) {
				return lhs.sortKey.compareTo(rhs.sortKey);
			} else {
				// Priorities are small (0 to 11), so the subtraction cannot overflow.
				return rhs.priority - lhs.priority;
			}
		}
	}

	private class AppListAdapter extends BaseAdapter {

		private List<AppInfo> items;
		private Context context;

		public AppListAdapter(Context context, List<AppInfo> appList) {
			items = appList;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppItemViewHolder vh;
			// A fresh row creates its holder, which stores itself as the view's tag; a recycled
			// row gets the same holder back from that tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.activity_chooser_app_item,null);
				vh = new AppItemViewHolder(convertView);
			} else {
				vh = (AppItemViewHolder) convertView.getTag();
			}
			AppInfo appInfo = items.get(position);
			if (appInfo.icon != null) {
				vh.iconView.setImageDrawable(appInfo.icon);
			}
			vh.labelView.setText(appInfo.label);
			// The unchecked state still sets the empty-action drawable, so a recycled row never
			// keeps a previous row's checkmark.
			if (appInfo.checked) {
				vh.checkedView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId("ic_global_checked")));
			} else {
				vh.checkedView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_none));
			}
			return convertView;
		}
	}

	private static class AppItemViewHolder {
		ImageView iconView;
		TextView labelView;
		ImageView checkedView;

		public AppItemViewHolder(View view) {
			view.setTag(this);
			iconView = (ImageView) view.findViewById(R.id.activity_chooser_app_item_icon);
			labelView = (TextView) view.findViewById(R.id.activity_chooser_app_item_label);
			checkedView = (ImageView) view.findViewById(R.id.activity_chooser_app_item_checked);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// Dropping the still-queued message collapses several quick edits into one filter run with
		// the newest text.
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		int id = v.getId();
		if(id == R.id.activity_app_chooser_iv_search){
			addAppView.setVisibility(View.INVISIBLE);
			// Clearing the text triggers onTextChanged, so entering search starts a filter with an
			// empty string, which shows every app.
			searchEdit.setText("");
			searchEdit.setVisibility(View.VISIBLE);
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			backLayout.setVisibility(View.INVISIBLE);
			searchBackLayout.setVisibility(View.VISIBLE);
			imm.showSoftInput(searchEdit, 0);
			searchIcon.setVisibility(View.INVISIBLE);
			searchMode = true;
		}else if(id == R.id.activity_app_chooser_back_ll) {
			finish();
		}else if (id == R.id.activty_app_chooser_search_back_ll) {
			// The search-back button restores the list but leaves searchMode unchanged; only the
			// back key clears it.
			resetSearch();
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While searching, the back key only leaves search mode and is consumed; otherwise it
			// closes the activity normally.
			if(searchMode){
				resetSearch();
				searchMode = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this chooser with the settings screen's result so the caller gets that data
		// directly; a cancelled setting leaves the chooser open.
		if(Activity.RESULT_OK == resultCode){
			setResult(resultCode,data);
			finish();
		}
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	private void resetSearch(){
		backLayout.setVisibility(View.VISIBLE);
		addAppView.setVisibility(View.VISIBLE);
		searchBackLayout.setVisibility(View.INVISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		searchEdit.setVisibility(View.INVISIBLE);

		// Restores the full unfiltered set, sorted with the same comparator as everywhere else.
		displayedApps.clear();
		displayedApps.addAll(allAppInfos);

		Collections.sort(displayedApps, comparator);
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false; 
		switch (msg.what) {
		case 0:
			// The list is revealed only once data exists; until then the result view covers it.
			resultView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			populateApps();
			ret = true;
			break;
		case 1:
			displayedApps.clear();
			// A filter result replaces the list shown, while allAppInfos keeps the full set for
			// later searches.
			displayedApps.addAll((List<AppInfo>) msg.obj);
			Collections.sort(displayedApps, comparator);
			adapter.notifyDataSetChanged();
			updateEmptyView();
			break;
		case 2:
			String text = (String) msg.obj;
			// Sorting happens here on the main thread, before the task's onPreExecute copies the
			// list.
			Collections.sort(allAppInfos, comparator);
			applyFilter(text.trim());
			break;
		default:
			break;
		}
		return ret;
	}

	private void loadLauncherApps() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				// Queries every activity that can start from the launcher; an empty result sends
				// no message, so the list stays hidden.
				launcherInfos = getPackageManager().queryIntentActivities(intent, 0);
				if (launcherInfos == null || launcherInfos.isEmpty()) {
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void populateApps() {
		allAppInfos.clear();
		displayedApps.clear();

		if (selectedId == 1) {
			displayedApps.addAll(actionApps);
			allAppInfos.addAll(actionApps);
		} else {
			for (ResolveInfo info : launcherInfos) {
				// Entries from this app's own package are left out.
				if (info.activityInfo.packageName.equals(getPackageName()))
					continue;
				AppInfo appInfo = new AppInfo(this, info);
				allAppInfos.add(appInfo);
				displayedApps.add(appInfo);
			}
		}
		Collections.sort(displayedApps, comparator);
		adapter.notifyDataSetChanged();
	}

	// 启动过滤任务，正在运行的任务先取消
	private void applyFilter(String filterStr) {
		// An AsyncTask can run only once: a finished task is replaced, the initial pending one is
		// started, and a running one is cancelled before a new task starts with the latest text.
		if (filterTask.getStatus() == AsyncTask.Status.FINISHED) {
			filterTask = new AppFilterTask();
			filterTask.execute(filterStr);
		} else if (filterTask.getStatus() == AsyncTask.Status.PENDING) {
			filterTask.execute(filterStr);
		} else if (filterTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a
			// stale result never reaches the list.
			filterTask.cancel(true);
			filterTask = new AppFilterTask();
			filterTask.execute(filterStr);
		}
	}

	private class AppFilterTask extends AsyncTask<String, Void, List<AppInfo>> {
		private List<AppInfo> apps;

		@Override
		protected void onPreExecute() {
			// Taken on the main thread, which sorts and refills allAppInfos while the task runs.
			apps = new ArrayList<AppInfo>(allAppInfos);
		}

		@Override
		protected List<AppInfo> doInBackground(String... params) {
			return filterApps(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			showFilterResult(result);
		}

		protected List<AppInfo> filterApps(String... params) {
			String filter = params[0];
			List<AppInfo> filteredApps = new ArrayList<AppInfo>();
			// Empty text returns every app; otherwise a row matches when its lowercased label or
			// sortKey contains the lowercased text, so "ap" matches a label "Maps" at index 1.
			if (TextUtils.isEmpty(filter)) {
				filteredApps.addAll(apps);
			} else {
				Locale locale = Locale.getDefault();
				filter = filter.toLowerCase(locale);
				for (AppInfo info : apps) {
					String name = info.label.toLowerCase(locale);
					String pinyin = info.sortKey.toLowerCase(locale);
					if (name.indexOf(filter) != -1 || pinyin.contains(filter)) {
						filteredApps.add(info);
					}
				}
			}
			Collections.sort(filteredApps, comparator);
			return filteredApps;
		}

		protected void showFilterResult(List<AppInfo> result) {
			super.onPostExecute(result);
			// The result goes through message 1 rather than being applied here, so every list swap
			// runs through handleMessage.
			handler.obtainMessage(1, result).sendToTarget();
		}
	}

	private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only package removals are handled; the work is posted to the handler so it runs on
			// the main thread.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				Uri data = intent.getData();
				String packageName = data.getSchemeSpecificPart();
				if (!TextUtils.isEmpty(packageName)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (launcherInfos != null) {
								Iterator<ResolveInfo> iter = launcherInfos.iterator();
								while (iter.hasNext()) {
									ResolveInfo app = iter.next();
									if (app.activityInfo.loadLabel(getPackageManager()).toString().equals(packageName)) {
										iter.remove();
									}
								}
							}
							// Reloads the launcher list from the package manager, which rebuilds
							// the rows through message 0.
							loadLauncherApps();
						}
					});
				}
			}
		}
	};

	/**
	 * Called after search and filter updates; populateApps does not call it.
	 */
	private void updateEmptyView() {
		if (displayedApps.isEmpty()) {
			noResultView.setVisibility(View.VISIBLE);
		} else {
			noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterPackageReceiver();
		System.gc();
	}

	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageRemovedReceiver, filter);
	}

	private void unregisterPackageReceiver() {
		if (packageRemovedReceiver != null) {
			// Any exception from unregistering, for example when the receiver is not registered,
			// is swallowed so destroy always completes.
			try {
				unregisterReceiver(packageRemovedReceiver);
			} catch (Exception e) {
			}
		}
	}
	
	//查询ActionEntity
	private static ActionEntity queryActionEntity(String name){
		// Returns the first entity whose name field matches, or null when none does, which makes
		// onItemClick ignore the tap.
		Repository<ActionEntity> dao = SmartKey.getInstance().getRepository(ActionEntity.class);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("name", name);
		List<ActionEntity> entities = dao.queryByFields(query);
		return entities.isEmpty() ? null : entities.get(0);
	}

	private final AppComparator comparator = new AppComparator();

	private List<AppInfo> actionApps = new ArrayList<AppInfo>();
	private List<ResolveInfo> launcherInfos = new ArrayList<ResolveInfo>();
	private List<AppInfo> allAppInfos = new ArrayList<AppInfo>();
	private List<AppInfo> displayedApps = new ArrayList<AppInfo>();
	/**
	 * Starts in the PENDING state, so the first applyFilter runs this instance rather than
	 * creating a new one.
	 */
	private AppFilterTask filterTask = new AppFilterTask();
	private ClearableEditText searchEdit;
	private ImageView searchIcon;
	private View noResultView;
	private LinearLayout backLayout;
	private LinearLayout searchBackLayout;
	private ListView listView;
	private TextView resultView;
	private TextView addAppView;
	private AppListAdapter adapter;

}
