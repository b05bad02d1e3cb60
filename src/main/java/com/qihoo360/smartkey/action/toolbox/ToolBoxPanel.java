/*
 * Drives a row of up to four toolbox buttons for one gesture. init loads the gesture's stored
 * settings into items, hooks up the flashlight listener, sizes the icons and draws the buttons.
 * setContainer and setGesture must be called before init, because loading queries by gesture and
 * drawing finds views in the container. Tapping a button runs its action, while the add slot and
 * taps in edit mode open the picker. saveAction writes the picker's result back to storage, and
 * refresh then reloads and redraws. The mode decides which click and long-click handlers each
 * button gets.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.qihoo360.smartkey.action.screenlock.ScreenLockAction;
import com.qihoo360.smartkey.action.screenlock.ScreenLockManager;
import com.qihoo360.smartkey.store.CounterStore;
import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.action.ActionException;
import com.dalrivo.framework.action.ActionRunnable;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.flashlight.FlashlightManager;
import com.dalrivo.framework.state.FlashlightListener;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.storage.Repository;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolBoxPanel {

	protected Activity activity;

	/**
	 * The button and label id arrays are parallel, so index i of both belongs to slot i. Their
	 * length of four caps how many items load and show.
	 */
	private static final int[] itemButtonIds = new int[] {
		R.id.toolbox_item1_ly,
		R.id.toolbox_item2_ly,
		R.id.toolbox_item3_ly,
		R.id.toolbox_item4_ly
	};

	private static final int[] itemLabelIds = new int[] {
		R.id.toolbox_item1_tv,
		R.id.toolbox_item2_tv,
		R.id.toolbox_item3_tv,
		R.id.toolbox_item4_tv
	};

	private ToolBoxMode mode = ToolBoxMode.ACTION;

	private ViewGroup container;
	private ArrayList<ToolBoxItem> items;
	/**
	 * Must be set before any add tap, because AddActionClickListener starts the picker through it.
	 */
	ActivityStarter starter;
	String gesture;
	AlertDialog actionDialog;

	/**
	 * Set in initIconSize from the add button's intrinsic size. ToolBoxItem.getIcon uses these as
	 * bounds, so they must be set before items render.
	 */
	int iconWidth, iconHeight;

	/**
	 * Bound to the thread that constructs the panel, which needs a Looper. ItemClickListener posts
	 * actions to it.
	 */
	Handler handler = new Handler();
	TextView flashView;
	/**
	 * Replaced in init by the device's flash feature check. FlashStateListener skips updates while
	 * this is false.
	 */
	boolean hasFlash = true;
	private FlashlightManager stateManager;

	public ToolBoxPanel(Activity activity){
		this.activity = activity;
	}

	/**
	 * These field initializers run before the constructor body assigns activity. The listeners
	 * only keep the panel and read its fields when an event fires.
	 */
	private View.OnClickListener itemClickListener = new ItemClickListener(this);
	private View.OnClickListener addClickListener = new AddActionClickListener(this);
	private View.OnLongClickListener longClickListener = new ItemLongClickListener(this);
	private FlashlightListener stateListener = new FlashStateListener(this);

	public void onResume(){
	}

	/**
	 * Nulling the field matters because ItemLongClickListener opens a new menu only when no dialog
	 * exists or the current one is not showing.
	 */
	public void dismissDialog(){
		if(actionDialog != null) {
			actionDialog.dismiss();
			actionDialog = null;
		}
	}

	/**
	 * Requires init to have run, since that is where stateManager is set.
	 */
	public void onDestroy(){
		stateManager.removeListener(stateListener);
	}

	/**
	 * Looks for a public constructor taking exactly (Session, settingClazz). Any reflection
	 * failure is printed and null is returned, so a constructor declared with a supertype of the
	 * setting class is not found.
	 */
	ActionRunnable<?> createAction(Session session, Class<?> clazz, Class<?> settingClazz, Object setting){

		ActionRunnable<?> action = null;
		try {
			action = (ActionRunnable<?>) clazz.getConstructor(Session.class, settingClazz).newInstance(session, setting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;

	}

	/**
	 * Loads the class named by the entity and accepts it only if it is an ActionRunnable. Unknown
	 * names, other classes and class-loading errors all give null.
	 */
	Class<?> resolveActionClass(ActionEntity actionInfo){
		Class<?> clazz = null;
		try {
			Class<?> baseActionClazz = ActionRunnable.class;
			Class<?> clazzResolved = Class.forName(actionInfo.getName());
			if (baseActionClazz.isAssignableFrom(clazzResolved))
				clazz = clazzResolved;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return clazz;
	}

	/**
	 * Reads the first type argument of the action's direct superclass. For example, a class
	 * extending ActionRunnable<FooSetting> yields FooSetting, provided FooSetting is an
	 * ActionSetting. The direct superclass must be parameterized with a concrete class argument
	 * for the casts to succeed.
	 */
	Class<? extends ActionSetting> resolveEntryClass(Class<?> actionClazz){

		Type superType = actionClazz.getGenericSuperclass();
		if (superType == null)
			return null;
		Class<?> actionEntryClazz = ActionSetting.class;
		Class<?> type = (Class<?>) ((ParameterizedType) superType).getActualTypeArguments()[0];
		if (actionEntryClazz.isAssignableFrom(type))
			return (Class<? extends ActionSetting>) type;
		return null;

	}

	/**
	 * Stores the picked action for this gesture and does nothing when a matching setting already
	 * exists. Launcher picks are matched on their package/class string, and other picks on the
	 * action name. A position inside the current items overwrites that slot's record, and any
	 * other position creates a new record with a random UUID. With two items, position 1 updates
	 * the second record and position 2 adds a third.
	 */
	private void saveAction(int position, String action, String packageName, String className) {
		Repository rawActionRepo =  FrameworkApplication.getInstance().getRepository(ToolBoxSetting.class);
		if ("com.qihoo360.smartkey.action.launcher.LauncherAction".equals(action)) {

			// For example, package a.b and class a.b.Main are stored as a.b/a.b.Main.
			String launcher = packageName + "/" + className;
			Map<String, Object> queryParam = new HashMap<>();
			queryParam.put("launcher", launcher);
			queryParam.put("gesture", gesture);

			List<ToolBoxSetting> rawActions = rawActionRepo.queryByFields(queryParam);
			if (rawActions == null || rawActions.isEmpty()) {
		
				if (position < items.size()) {
					ToolBoxItem oldItem = items.get(position);
					ToolBoxSetting record = oldItem.getRecord();
					record.setAction(action);
					record.setLauncher(launcher);
					rawActionRepo.createOrUpdate(new ToolBoxSetting[] {record});
				} else {
					rawActionRepo.create(new ToolBoxSetting[] {new ToolBoxSetting(UUID.randomUUID().toString(),gesture,action,launcher)});
				}
			}
		} else {

			Map<String, Object> queryParam = new HashMap<>();
			queryParam.put("gesture", gesture);
			queryParam.put("action", action);
			List<ToolBoxSetting> rawActions = rawActionRepo.queryByFields(queryParam);
			if (rawActions == null || rawActions.isEmpty()) {
		
				if (position < items.size()) {
					ToolBoxItem oldItem = items.get(position);
					ToolBoxSetting record = oldItem.getRecord();
					record.setAction(action);
					// Clears any launcher left over from a slot that previously held an app.
					record.setLauncher(null);
					rawActionRepo.createOrUpdate(new ToolBoxSetting[] {record});
				} else {
					rawActionRepo.create(new ToolBoxSetting[] {new ToolBoxSetting(UUID.randomUUID().toString(),gesture,action)});
				}

			}

		}
	}

	/**
	 * The dialog title is the item's cached label, and DeleteActionListener acts on the index of
	 * the chosen menu entry.
	 */
	void showItemMenu(ToolBoxItem item) {
		actionDialog = new AlertDialog.Builder(activity).setItems(R.array.toolbox_item_actions, new DeleteActionListener(this, item)).setTitle(item.getLabel()).show();
		actionDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Returns the first stored setting of the given class for the current gesture, or null when
	 * there is none. createAction passes this value straight to the action constructor.
	 */
	final ActionSetting findActionEntry(Class<? extends ActionSetting> settingClass){
		Map<String, Object> queryParam = new HashMap<>();
		queryParam.put("gesture", gesture);
		List<?> actionEntries = FrameworkApplication.getInstance().getRepository(settingClass).queryByFields(queryParam);
		if (actionEntries != null && !actionEntries.isEmpty())
			return (ActionSetting) actionEntries.get(0);
		else
			return null;
	}

	/**
	 * Must run after items are loaded, because it finishes by drawing the buttons.
	 */
	private void initIconSize(){
		Drawable addIcon = activity.getResources().getDrawable(R.drawable.toolbox_ic_add_btn);
		iconWidth = addIcon.getIntrinsicWidth();
		iconHeight = addIcon.getIntrinsicHeight();
		updateButtons();
	}

	/**
	 * Slots below the item count show items. In EDIT mode the slot just after the last item
	 * becomes the add button, and outside EDIT mode it is hidden; any later slots are also hidden.
	 * With two items in EDIT mode, slots 0 and 1 show items, slot 2 shows add and slot 3 is
	 * hidden. With four items, no add slot appears because i never reaches 4.
	 */
	private void updateButtons() {
		int itemCount = items.size();
		for (int i = 0; i < itemLabelIds.length; i++){
			if(i < itemCount) {
				TextView textView = (TextView) container.findViewById(itemLabelIds[i]);
				textView.setText(items.get(i).getLabel());
				// Uses the bounds set by getIcon, whereas the add slot below relies on the
				// drawable's intrinsic bounds.
				textView.setCompoundDrawables(null, items.get(i).getIcon(), null, null);
				textView.setVisibility(View.VISIBLE);
				View view = container.findViewById(itemButtonIds[i]);
				// In ACTION and FULL mode a tap runs the action. In EDIT mode a tap reopens the
				// picker to replace that slot.
				if(mode == ToolBoxMode.ACTION || mode == ToolBoxMode.FULL){
					view.setOnClickListener(itemClickListener);
				} else {
					view.setOnClickListener(addClickListener);
				}
				if(mode == ToolBoxMode.EDIT || mode ==ToolBoxMode.FULL){
					view.setOnLongClickListener(longClickListener);
				} else{
					view.setOnLongClickListener(null);
				}
				// A fresh tag is made on each pass so that the item and position match the newly
				// loaded list.
				ItemTag tag = new ItemTag();
				tag.item = items.get(i);
				tag.position = i;
				view.setTag(tag);
			} else if(i == itemCount){
				if(mode==ToolBoxMode.EDIT){
					TextView textView = (TextView) container.findViewById(itemLabelIds[i]);
					textView.setText(R.string.toolbox_item_add_label);
					textView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.toolbox_ic_add_btn), null, null);
					textView.setVisibility(View.VISIBLE);
					View view = container.findViewById(itemButtonIds[i]);
					view.setOnClickListener(addClickListener);
					view.setOnLongClickListener(null);
					ItemTag tag = new ItemTag();
					// The item stays null here, because AddActionClickListener reads only the
					// position.
					tag.position = i;
					view.setTag(tag);
				} else{
					container.findViewById(itemLabelIds[i]).setVisibility(View.GONE);
					View view = container.findViewById(itemButtonIds[i]);
					// Removing the listeners makes the emptied slot stop reacting to taps.
					view.setOnClickListener(null);
					view.setOnLongClickListener(null);
				}
			} else if(i > itemCount){
				container.findViewById(itemLabelIds[i]).setVisibility(View.GONE);
				View view = container.findViewById(itemButtonIds[i]);
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
			}

		}
	}

	/**
	 * Builds items from the stored settings for the gesture, in query order. Settings with no
	 * action, an unknown action, or a type 1 action whose launcher setting is missing are deleted
	 * from storage instead of shown, so every refresh also prunes them.
	 */
	private ArrayList<ToolBoxItem> loadItems() {
		ArrayList<ToolBoxItem> ret = new ArrayList<ToolBoxItem>();
		Repository rawActionRepo =  FrameworkApplication.getInstance().getRepository(ToolBoxSetting.class);

		Map<String, Object> queryParam = new HashMap<>();
		queryParam.put("gesture", gesture);
		List<ToolBoxSetting> rawActions = rawActionRepo.queryByFields(queryParam);

		if(rawActions != null) {
			// Six stored settings give a size of 4, and settings past the fourth are neither shown
			// nor checked. If one of the four is pruned, only three items result, and no later
			// setting takes its place.
			int size = Math.min(rawActions.size(), itemButtonIds.length);
			for (int i = 0; i < size; i++) {
				String action = rawActions.get(i).getAction();
				if(action == null) {
					rawActionRepo.delete(new ToolBoxSetting[] {rawActions.get(i)});
				} else {
					ActionEntity actionInfo = CounterStore.findActionEntity(action);
					if(actionInfo == null){
						rawActionRepo.delete(new ToolBoxSetting[] {rawActions.get(i)});
					}
					else if(actionInfo.getType() == 1){
						// The lookup uses the "$" key together with the record's stored
						// package/class string.
						LauncherSetting launcherInfo = CounterStore.findLauncherSetting("$", rawActions.get(i).getLauncher());
						if(launcherInfo == null)
							rawActionRepo.delete(new ToolBoxSetting[] {rawActions.get(i)});
						else
							ret.add(new ToolBoxItem(this, rawActions.get(i), actionInfo, launcherInfo));
					} else{
						ret.add(new ToolBoxItem(this, rawActions.get(i), actionInfo, null));
					}
				}

			}
		}
		return ret;
	}


	/**
	 * Items must exist before initIconSize runs, because it draws the buttons.
	 */
	public void init() {
		items = loadItems();
		stateManager = FlashlightManager.getInstance();
		stateManager.addListener(stateListener);
		hasFlash = activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
		initIconSize();
	}


	/**
	 * Accepts only RESULT_OK results for request code 100. The position defaults to 0, and the
	 * gesture read from the result replaces the current one before saveAction uses it. When both
	 * package and class are present, a launcher setting for the picked app is saved, stamped with
	 * the current time.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (data != null && data.hasExtra("EXTRA_SELECTED_ACTION")) {
				int position = data.getIntExtra("position", 0);
				String action = data.getStringExtra("EXTRA_SELECTED_ACTION");
				String packageName = data.getStringExtra("EXTRA_SELECTED_COMPONENT");
				String className = data.getStringExtra("EXTRA_SELECTED_CLASS_NAME");
				gesture = data.getStringExtra("gesture");
				saveAction(position, action, packageName, className);

				if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)){
					LauncherSetting setting = new LauncherSetting("$:" + packageName + "/" + className, "$", packageName, className);
					setting.setCreateTime(System.currentTimeMillis());
					CounterStore.saveLauncherSetting(setting);
				}

				// Refresh runs after the launcher setting is stored, since loadItems deletes type
				// 1 records whose launcher setting it cannot find.
				refresh();

				// Picking the screen-lock action starts the system add-device-admin screen for the
				// app's receiver when device admin is not yet active.
				if (action.equals(ScreenLockAction.class.getName())) {
					boolean isDeviceAdminActive = ScreenLockManager.getInstance().isDeviceAdminActive(activity);
					if (!isDeviceAdminActive) {
						ComponentName component = new ComponentName(activity, ScreenLockDeviceAdminReceiver.class);
						Intent i = new Intent("android.app.action.ADD_DEVICE_ADMIN");
						i.putExtra("android.app.extra.DEVICE_ADMIN", component);
						i.putExtra("android.app.extra.ADD_EXPLANATION", "示例锁屏");
						activity.startActivity(i);
					}
				}
			}
		}
	}

	public void setContainer(ViewGroup view) {
		this.container = view;
	}

	public void setMode(ToolBoxMode mode) {
		this.mode = mode;
	}

	public void setStarter(ActivityStarter starter) {
		this.starter = starter;
	}

	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	/**
	 * Reloads items from storage and redraws the buttons, so the view reflects saves and deletes.
	 */
	public void refresh(){
		items = loadItems();
		updateButtons();
	}

	/**
	 * Throws ActionException with the too-few-items message when no item is loaded. Needs init or
	 * refresh to have run first.
	 */
	public void validate() {
		if (items.size() == 0)
			throw new ActionException(activity.getString(R.string.toolbox_item_less_tip));
	}
}
