/*
 * Lets the user pick what a gesture triggers: one of the non-launch actions in the upper grid, or
 * a specific app launcher in the lower grid. The gesture comes from the EXTRA_GESTURE_SIGNATURE
 * extra. Action entities are loaded once in onCreate; onResume calls loadData, which reads the
 * selected action and the gesture's LauncherSetting rows, sorts the rows by creation time and
 * rebuilds both item lists through reloadItems. Picking an action may first go through a root
 * guide, a setting screen or the device-admin prompt, and onActivityResult then completes the
 * choice via pendingItem. Selections are saved in repository transactions and through
 * saveGestureAction, which finishes the activity unless waitingForResult is set.
 */
package com.qihoo360.smartkey.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.GridView;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;
import com.qihoo360.smartkey.action.boost.BoostAction;
import com.qihoo360.smartkey.action.capture.CaptureAction;
import com.qihoo360.smartkey.action.fakecall.FakeCallAction;
import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.qihoo360.smartkey.action.screenlock.ScreenLockAction;
import com.qihoo360.smartkey.action.screenlock.ScreenLockGuideActivity;
import com.qihoo360.smartkey.action.screenlock.ScreenLockManager;
import com.qihoo360.smartkey.action.toolbox.ToolBoxAction;
import com.qihoo360.smartkey.data.CounterStore;
import com.qihoo360.smartkey.gesture.GestureManager;
import com.qihoo360.smartkey.receiver.CounterUpdateListener;
import com.qihoo360.smartkey.receiver.NotificationReceiver;
import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;
import com.qihoo360.smartkey.service.MrTService;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.util.Manufacturer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the Comparator for LauncherSetting lists in loadData, ordering them by ascending
 * creation time.
 */
public class ActionClickSelectorActivity extends BaseActivity implements Handler.Callback, CounterUpdateListener,
		Comparator {

	Context context;

	FrameworkApplication frameworkApp;

	String gestureSignature;

	private GridView appGrid;

	private GridView actionGrid;
	private Repository<LauncherSetting> launcherDao;
	private ProgressDialog progressDialog;
	/**
	 * Set when another screen (device admin or screen-lock guide) is launched for a result; while
	 * true, saveGestureAction stores the choice without finishing, so the result can still be
	 * delivered here.
	 */
	private boolean waitingForResult = false;
	private ActionItemAdapter actionAdapter;
	private AppItemAdapter appAdapter;
	SharedPreferences preferences;
	private Comparator<AppItem> appComparator = new AppItemComparator(this);

	private Comparator<ActionEntity> actionComparator = new ActionEntityComparator(this);

	private LauncherSetting currentLauncher;

	private AlertDialog dialog;

	/**
	 * Positions of the selected entries within actionItems and appItems; reloadItems records each
	 * one as the list size minus one at the moment the matching item is added.
	 */
	int selectedActionIndex = 0, selectedAppIndex = 0;

	final List<ActionItem> actionItems = new ArrayList<ActionItem>();

	final List<AppItem> appItems = new ArrayList<AppItem>();

	ActionEntity selectedAction;

	ActionEntity launcherAction;

	private List<ActionEntity> actionEntities = new ArrayList<ActionEntity>();

	private static final int WHAT_ON_NEW_APP_INSTALLED = 1;

	private static final int REQUEST_ACTION_SELECT = 90;

	private Map<String, Object> queryParams = new HashMap<String, Object>();

	/**
	 * Item whose selection waits on another screen's result (the root guide, or a setting screen
	 * with request code 2). Being static, it is shared by all instances of this activity and
	 * outlives any one instance.
	 */
	private static ActionItem pendingItem;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapters.
	 */
	Handler handler = new Handler(this);

	private final Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_select);
		this.context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.frameworkApp = (FrameworkApplication) context.getApplicationContext();
		final Intent in = getIntent();
		final Bundle bundle = in.getExtras();
		// Without extras or a non-empty signature there is nothing to configure, so the screen
		// closes at once.
		if (bundle == null) {
			finish();
		} else {
			gestureSignature = bundle.getString("EXTRA_GESTURE_SIGNATURE");
			if (TextUtils.isEmpty(gestureSignature)) {
				finish();
			} else {
				if ("*".equals(gestureSignature)) {
					setTitle(R.string.select_launcher_action);
				}
				if ("**".equals(gestureSignature)) {
					setTitle(R.string.select_app_double_action);
				}
				actionGrid = (GridView) findViewById(R.id.actionGrid);
				actionGrid.setSelector(R.drawable.action_item_selector);
				appGrid = (GridView) findViewById(R.id.appGrid);
				appGrid.setSelector(R.drawable.action_item_selector);

				launcherDao = frameworkApp.getRepository(LauncherSetting.class);
				queryParams.put("gesture", gestureSignature);

				actionAdapter = new ActionItemAdapter(this, context, actionItems);
				appAdapter = new AppItemAdapter(this, context, appItems);
				actionGrid.setAdapter(actionAdapter);
				appGrid.setAdapter(appAdapter);
				// The launcher action's id forms part of the LauncherSetting key
				// "signature:launcherActionId", which refreshLauncherEntry, reloadItems and
				// showAppChooser all use.
				launcherAction = CounterStore.findActionEntityByName(LauncherAction.class.getName());
				//加载可用的ActionEntity
				actionEntities = CounterStore.findActionEntities(0);
				//过滤掉找不到ACTION的ActionEntity
				for (Iterator<ActionEntity> iterator = actionEntities.iterator(); iterator.hasNext();) {
					ActionEntity entity = iterator.next();
					try {
						Class.forName(entity.getName());
					} catch (ClassNotFoundException e) {
						// Removal goes through the iterator, the only way to drop elements inside
						// this loop without a ConcurrentModificationException.
						iterator.remove();
					}
				}
				bindListeners();
				// Registers for gesture-change callbacks (onGestureChanged), and onDestroy
				// unregisters. The grids themselves are filled later, by loadData in onResume.
				NotificationReceiver.register(this);
			}
		}
	}

	/**
	 * Builds a single spinner dialog lazily and reuses it, changing only the message between
	 * calls. Cancelling it runs ProgressCancelListener.
	 */
	private void showProgress(int messageId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		}
		progressDialog.setMessage(getResources().getString(messageId));
		progressDialog.show();
	}

	private void selectActionItem(ActionItem item, List<ActionItem> items) {
		if (item == null) {
			return;
		}
		// Tapping an item that is already selected does something only when its action class
		// carries an ActionAnnotation whose fragmentClass is an ActionFragment. Otherwise, or when
		// the class cannot be loaded, the method returns.
		if (item.selected) {
			//检查是否有设置项
			try {
				Class<?> actionClass = Class.forName(item.getAction().getName());
				ActionAnnotation annotation = actionClass.getAnnotation(ActionAnnotation.class);
				if (annotation == null) {
					return;
				} else {
					Class<?> fragmentClass = annotation.fragmentClass();
					if (fragmentClass == null) {
						return;
					} else {
						if (!ActionFragment.class.isAssignableFrom(fragmentClass)) {
							return;
						}
					}
				}
			} catch (ClassNotFoundException e) {
				return;
			}
		}
		//进度菊花
		if (item.getAction().isNeedRoot()) {
			pendingItem = item;
			if (SmartKeyConfig.isRootGuideNeeded() && !Manufacturer.XIAOMI) {
				Intent i = new Intent();
				i.setClass(context, RootGuideActivity.class);
				startActivityForResult(i, 101);
			} else {
				showProgress(R.string.rooting);
			}
		} else {
			//截屏、假来电和工具箱先进入设置界面
			if (item.getAction().getName().equals(CaptureAction.class.getName())) {
				for (ActionEntity entity : ((DaoProvider) getApplication()).getRepository(ActionEntity.class).queryAll()) {
					if (entity.getName().equals(CaptureAction.class.getName())) {
						pendingItem = item;
						Intent in = new Intent(context, ActionSettingActivity.class);
						in.putExtra("action_entity", entity);
						in.putExtra("gesture_signature", gestureSignature);
						startActivityForResult(in, 2);
						overridePendingTransition(R.anim.fade_in, 0);
						return;
					}
				}
			}
			if (item.getAction().getName().equals(FakeCallAction.class.getName())) {
				for (ActionEntity entity : ((DaoProvider) getApplication()).getRepository(ActionEntity.class).queryAll()) {
					if (entity.getName().equals(FakeCallAction.class.getName())) {
						pendingItem = item;
						Intent in = new Intent(context, ActionSettingActivity.class);
						in.putExtra("action_entity", entity);
						in.putExtra("gesture_signature", gestureSignature);
						startActivityForResult(in, 2);
						overridePendingTransition(R.anim.fade_in, 0);
						return;
					}
				}
			}
			if (item.getAction().getName().equals(ToolBoxAction.class.getName())) {
				List<ActionEntity> entities = ((DaoProvider) getApplication()).getRepository(ActionEntity.class)
						.queryAll();
				// The toolbox flag is written on every tap of that item, before the repository
				// lookup.
				preferences.edit().putBoolean("NEW_ACTION_TOOLBOX", true).commit();
				for (ActionEntity entity : entities) {
					if (entity.getName().equals(ToolBoxAction.class.getName())) {
						pendingItem = item;
						Intent in = new Intent(context, ActionSettingActivity.class);
						in.putExtra("action_entity", entity);
						in.putExtra("gesture_signature", gestureSignature);
						startActivityForResult(in, 2);
						overridePendingTransition(R.anim.fade_in, 0);
						return;
					}
				}
			}
			// Unlike the three setting screens, this branch does not return. The selection below
			// is still saved, and waitingForResult stops saveGestureAction from finishing before
			// result 103 or 102 arrives.
			if (item.getAction().getName().equals(ScreenLockAction.class.getName())) {
				if (!ScreenLockManager.getInstance().isDeviceAdminActive(this)) {
					waitingForResult = true;
					//开启设备管理器
					ComponentName adminReceiver = new ComponentName(ActionClickSelectorActivity.this,
							ScreenLockDeviceAdminReceiver.class);
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "示例锁屏");
					startActivityForResult(intent, 103);
					// Cleared while the admin prompt is open; onActivityResult sets it back to
					// true for request 103 whatever the result code.
					ScreenLockDeviceAdminReceiver.active = false;
				} else {
					boolean fullGuide = SmartKeyConfig.isScreenLockGuideNeeded();
					if (fullGuide) {
						waitingForResult = true;
						Intent i = new Intent();
						i.setClass(context, ScreenLockGuideActivity.class);
						startActivityForResult(i, 102);
					}
				}
			}
			// Exactly one item ends up selected, matched by reference rather than by id.
			for (ActionItem i : items) {
				i.selected = i == item;
			}
			Repository<LauncherSetting> launcherDao = frameworkApp.getRepository(LauncherSetting.class);
			launcherDao.runInTransaction(new ActionItemSaveCallback(this, launcherDao, item));

		}
	}

	/**
	 * Offers the R.array.action_app_chooser options for one app. The listener gets the gesture's
	 * current launcher record and every record for that app's component. The dialog is kept in a
	 * field so that onPause can dismiss it.
	 */
	private void showAppChooser(AppItem item) {
		LauncherSetting current = CounterStore.findLauncher(gestureSignature, launcherAction.getId());
		LauncherSetting app = item.launcher;
		List<LauncherSetting> list = CounterStore.findLaunchers(gestureSignature, app.getPackageName(), app.getClassName());
		DialogInterface.OnClickListener listener = new AppChooserClickListener(ActionClickSelectorActivity.this, list,
				frameworkApp.getRepository(LauncherSetting.class), current);
		String label = item.getLabel(context);
		dialog = new AlertDialog.Builder(context).setItems(R.array.action_app_chooser, listener).setTitle(label).show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void selectAppItem(AppItem item, List<AppItem> items) {
		if (item == null) {
			return;
		}
		if (item.selected) {
			return;
		}
		// The "all apps" entry is recognised only by its localized label; tapping it reloads the
		// lists instead of saving anything.
		if (item.getLabel(context).equals(getResources().getString(R.string.action_all_apps))) {
			loadData();
		} else {
			for (AppItem i : items) {
				i.selected = i == item;
			}
			Repository<LauncherSetting> launcherDao = frameworkApp.getRepository(LauncherSetting.class);
			launcherDao.runInTransaction(new AppItemSaveCallback(this, launcherDao, item));

		}
	}

	/**
	 * Re-keys this gesture's launcher record from "signature:launcherActionId" to
	 * "signature:package/class". For example, with gesture "*" and launcher id "5", "*:5" becomes
	 * "*:com.example/com.example.Main". The id is the key, so the record is deleted and then
	 * created again. Without a record, nothing happens.
	 */
	private void refreshLauncherEntry(Repository<LauncherSetting> launcherDao) {
		LauncherSetting oldSelected = launcherDao.findById(gestureSignature + ":" + launcherAction.getId());
		if (oldSelected == null) {
			return;
		}
		launcherDao.delete(oldSelected);
		oldSelected.setId(gestureSignature + ":" + oldSelected.getPackageName() + "/" + oldSelected.getClassName());
		launcherDao.create(oldSelected);
	}

	/**
	 * Points the gesture's stored ActionBinding at the given action and writes it back.
	 */
	private void saveActionBinding(ActionEntity action) {
		ActionBinding binding = CounterStore.getBinding(gestureSignature);
		binding.setActionId(action.getId());
		frameworkApp.getRepository(ActionBinding.class).update(binding);
	}

	/**
	 * A null or empty id does nothing, not even finish. The old gesture is cleared before the new
	 * action is stored. MrTService is started only for "*" and only when startMrtService is true.
	 */
	private void saveGestureAction(String id, boolean startMrtService) {
		if (!TextUtils.isEmpty(id)) {
			GestureManager.clearGesture(gestureSignature);
			CounterStore.saveAction(gestureSignature, id);
			if (startMrtService && "*".equals(gestureSignature)) {
				Intent in = new Intent(this, MrTService.class);
				in.putExtra("caller", this.getClass().getName());
				startService(in);
			}
			if (!waitingForResult) {
				finish();
			}
		}

	}

	/**
	 * Rebuilds both lists from scratch: entities of type 0 become action items, and each
	 * LauncherSetting except the "all apps" entry becomes an app item. target ends as the last
	 * matched item, so an app match overrides an action match. If nothing matched, the default
	 * action for this gesture is saved, which may finish the activity.
	 */
	private void reloadItems(List<LauncherSetting> launchers) {
		actionItems.clear();
		appItems.clear();
		//加载可用的非程序启动项
		ActionItem target = null;
		Collections.sort(actionEntities, actionComparator);
		for (ActionEntity action : actionEntities) {
			if (action.getType() == 0) {
				EntityActionItem item = new EntityActionItem(this, action);
				actionItems.add(item);
				if (selectedAction != null && selectedAction.getId().equals(item.getId())) {
					item.selected = true;
					target = item;
					selectedActionIndex = actionItems.size() - 1;
				}
			}
		}
		// App items can be marked as selected only when the selected action is the launcher
		// action.
		boolean smartLaunch = selectedAction != null && LauncherAction.class.getName().equals(selectedAction.getName());
		if (smartLaunch) {
			currentLauncher = CounterStore.findLauncher(gestureSignature, selectedAction.getId());
		}
		// Components take the form "package/class"; with no current launcher, the empty string
		// matches no listed component.
		String selectedComponent = currentLauncher != null ? currentLauncher.getPackageName() + "/"
				+ currentLauncher.getClassName() : "";
		for (LauncherSetting launcher : launchers) {
			AppItem item = new AppItem(this, launcherAction);
			item.bind(launcher);
			String label = item.getLabel(this);
			// The "all apps" entry is never listed; instead, any record keyed
			// "signature:launcherActionId" is deleted.
			if (label.equals(getString(R.string.action_all_apps))) {
				Repository<LauncherSetting> launcherDao = frameworkApp.getRepository(LauncherSetting.class);
				LauncherSetting oldSelected = launcherDao.findById(gestureSignature + ":" + launcherAction.getId());
				if (oldSelected != null) {
					launcherDao.delete(oldSelected);
				}
			} else {
				appItems.add(item);
				String component = launcher.getPackageName() + "/" + launcher.getClassName();
				if (smartLaunch && selectedComponent.equals(component)) {
					item.selected = true;
					selectedAppIndex = appItems.size() - 1;
					target = item;
				}
			}
		}
		if (target == null) {
			saveGestureAction(getDefaultActionId(), true);
		}
		actionAdapter.notifyDataSetChanged();
		appAdapter.notifyDataSetChanged();
	}

	/**
	 * Reached through the handler after scheduleRefresh; it sorts only the app list, then redraws
	 * both grids.
	 */
	private void sortAppItems() {
		Collections.sort(appItems, appComparator);
		actionAdapter.notifyDataSetChanged();
		appAdapter.notifyDataSetChanged();
	}

	/**
	 * Must run after onCreate has set gestureSignature, launcherDao and queryParams, which
	 * onResume guarantees. queryParams restricts the rows to those whose gesture field equals the
	 * signature.
	 */
	final void loadData() {
		selectedAction = CounterStore.findSelectedAction(gestureSignature);
		List<LauncherSetting> launchers = launcherDao.queryByFields(queryParams);
		Collections.sort(launchers, this);
		reloadItems(launchers);
	}

	private void bindListeners() {
		actionGrid.setOnTouchListener(new ActionGridTouchListener(this));
		actionGrid.setOnItemClickListener(new ActionGridClickListener(this));
		appGrid.setOnTouchListener(new AppGridTouchListener(this));
		appGrid.setOnItemClickListener(new AppGridClickListener(this));
		appGrid.setOnItemLongClickListener(new AppGridLongClickListener(this));
	}

	/**
	 * Drops any queued refresh first, so a burst of calls leaves at most one sort pending.
	 */
	final void scheduleRefresh() {
		if (handler.hasMessages(WHAT_ON_NEW_APP_INSTALLED)) {
			handler.removeMessages(WHAT_ON_NEW_APP_INSTALLED);
		}
		handler.sendEmptyMessage(WHAT_ON_NEW_APP_INSTALLED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After handling a picked component, this case falls through to the next one; the
		// requestCode checks there keep it from acting, and break then ends it.
		case REQUEST_ACTION_SELECT:
			//设置以手势项为指定程序启动的项，一般指程序启动器的ACTION
			if (data != null && data.hasExtra("EXTRA_SELECTED_COMPONENT")) {
				String pkgName = data.getStringExtra("EXTRA_SELECTED_COMPONENT");
				if (TextUtils.isEmpty(pkgName)) {
					//pkgName错误,比如null
				} else {
					String className = data.getStringExtra("EXTRA_SELECTED_CLASS_NAME");
					if (TextUtils.isEmpty(className)) {
						//className错误,比如null
					} else {
						// ComponentPickCallback receives every existing record for that component
						// and stores the choice in one transaction.
						List<LauncherSetting> launchers = CounterStore.findLaunchers(gestureSignature, pkgName, className);
						Repository<LauncherSetting> launcherDao = frameworkApp.getRepository(LauncherSetting.class);
						launcherDao.runInTransaction(new ComponentPickCallback(this, launchers, launcherDao,
								pkgName, className));
					}
				}
			}
		case 2:
		case 101:
			// Request 2 (setting screen) with RESULT_OK saves pendingItem; request 101 (root
			// guide) with RESULT_OK shows the rooting progress. Any other result leaves the
			// selection unchanged.
			if (Activity.RESULT_OK == resultCode && requestCode == 2) {
				if (pendingItem != null) {
					saveGestureAction(pendingItem.getId(), true);
				}
			} else if (Activity.RESULT_OK == resultCode && requestCode == 101
					&& pendingItem != null) {
				showProgress(R.string.rooting);
			}
			break;
		// Both the guide (102) and the device-admin prompt (103) close the screen whatever the
		// result, and set the receiver flag back to true.
		case 102:
			finish();
			ScreenLockDeviceAdminReceiver.active = true;
			break;
		case 103:
			finish();
			ScreenLockDeviceAdminReceiver.active = true;
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationReceiver.unregister(this);
		// Wakes one thread, if any, that is waiting on lock, so it does not stay blocked after the
		// activity is gone.
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The chooser dialog belongs to this window, so it is dismissed and dropped when the
		// activity pauses.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onResume() {
		// Reloading here refreshes the lists each time the user comes back from a guide, a setting
		// screen or the chooser.
		super.onResume();
		loadData();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_ON_NEW_APP_INSTALLED:
			sortAppItems();
			break;
		}
		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		LauncherSetting launcher1 = (LauncherSetting) lhs;
		LauncherSetting launcher2 = (LauncherSetting) rhs;
		return compareByCreateTime(launcher1, launcher2);
	}

	/**
	 * Ascending order: the record with the smaller creation time sorts first. Long.compare avoids
	 * the overflow that subtracting two longs could cause.
	 */
	public int compareByCreateTime(LauncherSetting item1, LauncherSetting item2) {
		return Long.compare(item1.getCreateTime(), item2.getCreateTime());
	}

	/**
	 * Returns null, so that saveGestureAction stores nothing, when the launching intent lacks
	 * EXTRA_ACTION_ID. Otherwise, or when there is no intent, it gives capture for "*", boost for
	 * "**" and capture for any other signature. Only the presence of the extra is checked, never
	 * its value.
	 */
	protected String getDefaultActionId() {
		SmartKeyConfig.prepare();
		Intent in = getIntent();
		if (in == null || in.getStringExtra("EXTRA_ACTION_ID") != null) {
			if ("*".equals(gestureSignature)) {
				return getActionIdByClass(CaptureAction.class.getName());
			} else if ("**".equals(gestureSignature)) {
				return getActionIdByClass(BoostAction.class.getName());
			} else {
				return getActionIdByClass(CaptureAction.class.getName());
			}
		} else {
			return null;
		}
	}

	protected String getActionIdByClass(String className) {
		return CounterStore.findActionEntityByName(className).getId();
	}

	/**
	 * Only the "*" gesture reacts here: its launcher record is re-keyed to the package/class form
	 * before the lists are reloaded.
	 */
	@Override
	public void onGestureChanged(String signature, String former) {
		if (!TextUtils.isEmpty(signature) && "*".equals(gestureSignature)) {
			Repository<LauncherSetting> launcherDao = frameworkApp.getRepository(LauncherSetting.class);
			refreshLauncherEntry(launcherDao);
			selectedAction = CounterStore.findActionEntity(signature);
			loadData();
		}
	}
}
