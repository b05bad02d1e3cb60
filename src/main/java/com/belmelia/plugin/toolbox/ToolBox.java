/*
 * Drives a four-slot quick-access panel of tools stored as ToolboxSetting rows whose parentId is
 * the owning action's id. start seeds two default tools when none exist, loads the rows and
 * measures icon size before the first draw; refresh reloads and redraws after any change.
 * updateViews binds each slot to listeners chosen by the current mode. A tap either runs the
 * stored action or opens an app chooser whose result returns through onActivityResult, and a long
 * press shows a menu that deletes the tool. The activity and icon size are static, so all
 * instances and the nested ToolItem share them.
 */
package com.belmelia.plugin.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.helper.RecognitionHelper;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.framework.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolBox {
	/**
	 * Intrinsic size of the unchecked list-item drawable, set in measureIcons and applied as
	 * bounds to every tool icon.
	 */
	private static int iconWidth;
	private static int iconHeight;

	/**
	 * Static so the static nested ToolItem can reach resources; each constructor call replaces it
	 * for all instances.
	 */
	private static Activity activity;

	/**
	 * ACTION runs tools on tap with no long press. EDIT opens the chooser on tap, shows an add
	 * slot and allows long-press deletion. FULL runs tools on tap and also allows long-press
	 * deletion.
	 */
	public static enum Mode {
		ACTION, EDIT, FULL
	}

	private Mode mode = Mode.ACTION;
	private ViewGroup container;
	private ArrayList<ToolItem> tools = new ArrayList<ToolItem>();
	private ActivityLauncher listener;
	/**
	 * Slot index last tapped in the chooser path; saveSetting uses it to decide between rewriting
	 * an existing tool and adding a new one.
	 */
	private int selectedSlot;
	private AlertDialog menuDialog;
	private String gesture;
	private String actionId;

	/**
	 * The three id arrays are parallel: index i names the wrapper, label and icon of slot i, and
	 * their length caps how many tools are loaded.
	 */
	private static final int[] wrapperIds = {
			R.id.quick_access_item_wrapper_1, R.id.quick_access_item_wrapper_2,
			R.id.quick_access_item_wrapper_3, R.id.quick_access_item_wrapper_4 };
	private static final int[] itemIds = { R.id.quick_access_item_1,
			R.id.quick_access_item_2, R.id.quick_access_item_3,
			R.id.quick_access_item_4 };
	private static final int[] iconIds = { R.id.quick_access_item_icon_1,
			R.id.quick_access_item_icon_2, R.id.quick_access_item_icon_3,
			R.id.quick_access_item_icon_4 };

	public ToolBox(Activity context, String gesture, String actionId) {
		activity = context;
		this.gesture = gesture;
		this.actionId = actionId;
	}

	/**
	 * Order matters: defaults must exist before loadTools reads them, and measureIcons ends by
	 * drawing, which needs setContainer and setMode called beforehand.
	 */
	public void start() {
		seedDefaults();
		tools = loadTools();
		measureIcons();
	}

	public void onResume() {

	}

	public void dismissMenu() {
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
	}

	public void onStop() {
	}

	/**
	 * Only an empty tool list is rejected, with a message taken from resources.
	 */
	public void validate() throws InvalidActionSettingException {
		int size = tools.size();
		if (size == 0)
			throw new InvalidActionSettingException(
					activity.getString(R.string.action_toolbox_no_action_msg));
	}

	/**
	 * Only request code 90, the one the chooser listener uses, is handled, and only when the
	 * result carries a package name; the selected action, class name and gesture signature are
	 * read alongside it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 90) {
				if (data != null && data.hasExtra("package_name")) {
					String action = data.getStringExtra("selected_action");
					String packageName = data.getStringExtra("package_name");
					String className = data.getStringExtra("class_name");
					String gesture = data.getStringExtra("gesture_signature");

					saveSetting(action, packageName, className, gesture);
					refresh();
				}
			}
		}
	}

	/**
	 * A row with the same package, class and parent only gets its gesture replaced. Otherwise, a
	 * tapped slot that holds a tool has that row rewritten in place. A tapped slot at or past the
	 * tool count gets a new row with a random UUID id. Example: with two tools and selectedSlot 2,
	 * a new row is created.
	 */
	private void saveSetting(String action, String packageName,
			String className, String gesture) {
		Repository<ToolboxSetting> dao = SmartKey.getInstance().getRepository(
				ToolboxSetting.class);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("packageName", packageName);
		query.put("className", className);
		query.put("parentId", actionId);
		List<ToolboxSetting> settings = dao.queryByFields(query);
		if (settings != null && !settings.isEmpty()) {
			// 只需要重新设置手势即可
			ToolboxSetting setting = settings.get(0);
			setting.setGesture(gesture);
			dao.createOrUpdate(setting);
		} else {
			if (this.selectedSlot < tools.size()) {
				ToolboxSetting old_setting = tools.get(selectedSlot)
						.getSetting();
				old_setting.setAction(action);
				old_setting.setPackageName(packageName);
				old_setting.setClassName(className);
				old_setting.setParentId(actionId);
				old_setting.setGesture(gesture);
				dao.createOrUpdate(old_setting);
			} else {
				ToolboxSetting new_setting = new ToolboxSetting(UUID
						.randomUUID().toString(), actionId, gesture,
						packageName, className, action);
				dao.createOrUpdate(new_setting);
			}
		}

	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setListener(ActivityLauncher listener) {
		this.listener = listener;
	}

	/**
	 * Reads the size once from the drawable's intrinsic dimensions so every tool icon fits the
	 * same box, then performs the first draw.
	 */
	private void measureIcons() {
		Resources resources = activity.getResources();
		Drawable iconShadow = resources
				.getDrawable(R.drawable.action_toolbox_list_item_unchecked);

		iconWidth = iconShadow.getIntrinsicWidth();
		iconHeight = iconShadow.getIntrinsicHeight();

		updateViews();
	}

	public void refresh() {
		tools = loadTools();
		updateViews();
	}

	/**
	 * Each of the four slots below the tool count shows that tool. The slot exactly at the count
	 * becomes an add slot in EDIT mode and is hidden in other modes, and later slots are hidden.
	 * Example: two tools in EDIT mode give slots 0 and 1 as tools, slot 2 as add and slot 3
	 * hidden.
	 */
	private void updateViews() {
		int size = tools.size();
		for (int i = 0; i < itemIds.length; i++) {
			if (i < size) {
				TextView label = (TextView) container.findViewById(itemIds[i]);
				label.setText(tools.get(i).getTitle());

				ImageView icon = (ImageView) container
						.findViewById(iconIds[i]);
				icon.setImageDrawable(tools.get(i).getIcon());

				label.setVisibility(View.VISIBLE);

				View wrapper = container.findViewById(wrapperIds[i]);
				wrapper.setVisibility(View.VISIBLE);

				if (mode == Mode.ACTION || mode == Mode.FULL) {
					wrapper.setOnClickListener(actionClickListener);
				} else {
					wrapper.setOnClickListener(chooseClickListener);
				}

				if (mode == Mode.EDIT || mode == Mode.FULL) {
					wrapper.setOnLongClickListener(longClickListener);
				} else {
					wrapper.setOnLongClickListener(null);
				}

				// The tag carries the tool and its index to whichever listener fires; an add
				// slot's tag has no item, which the chooser listener treats as a new tool.
				ToolSlot slot = new ToolSlot();
				slot.item = tools.get(i);
				slot.slot = i;
				wrapper.setTag(slot);
			} else if (i == size) {
				if (mode == Mode.EDIT) {
					TextView label = (TextView) container
							.findViewById(itemIds[i]);
					label.setText(R.string.action_toolbox_edit_add_function);

					ImageView icon = (ImageView) container
							.findViewById(iconIds[i]);
					icon.setImageDrawable(activity
							.getResources()
							.getDrawable(
									R.drawable.action_toolbox_list_item_unchecked));

					label.setVisibility(View.VISIBLE);

					View wrapper = container.findViewById(wrapperIds[i]);
					wrapper.setOnClickListener(chooseClickListener);
					wrapper.setVisibility(View.VISIBLE);
					wrapper.setOnLongClickListener(null);

					ToolSlot slot = new ToolSlot();
					slot.slot = i;
					wrapper.setTag(slot);
				} else {
					// Labels leave the layout while wrappers stay INVISIBLE, so hidden slots keep
					// their place in the row and stop reacting to taps.
					container.findViewById(itemIds[i]).setVisibility(View.GONE);
					View wrapper = container.findViewById(wrapperIds[i]);
					wrapper.setVisibility(View.INVISIBLE);
					wrapper.setOnClickListener(null);
					wrapper.setOnLongClickListener(null);
				}
			} else if (i > size) {
				container.findViewById(itemIds[i]).setVisibility(View.GONE);

				View wrapper = container.findViewById(wrapperIds[i]);
				wrapper.setVisibility(View.INVISIBLE);
				wrapper.setOnClickListener(null);
				wrapper.setOnLongClickListener(null);
			}
		}
	}

	/**
	 * Resolves the tool's action class by name and its setting class through the descriptors, then
	 * finds the action's entity by name. It loads the setting whose id is the tool gesture, a
	 * colon and the entity id. It then dispatches a virtual gesture with this toolbox's own
	 * gesture and the current uptime; a failed lookup or missing row ends the tap silently.
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ToolSlot slot = (ToolSlot) v.getTag();
			ToolItem item = slot.item;

			RecognitionHelper dispatcher = SmartKey.getInstance()
					.getRecognitionHelper();
			Class<?> clsAction;
			Class<? extends ActionSetting> clsSetting;
			try {
				clsAction = Class.forName(item.action);
				clsSetting = ActionDescriptors
						.getActionSettingClass(item.action);
			} catch (Exception e) {
				return;
			}
			DaoProvider appContext = (DaoProvider) activity.getApplication();
			Repository<ActionEntity> aeDao = appContext
					.getRepository(ActionEntity.class);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", item.action);
			List<ActionEntity> list = aeDao.queryByFields(map);
			if (list == null || list.isEmpty())
				return;
			ActionEntity entity = list.get(0);
			String actionId = entity.getId();
			ActionSetting setting = SmartKey.getInstance()
					.getRepository(clsSetting)
					.findById(item.gesture + ":" + actionId);
			if (setting != null) {
				dispatcher.dispatch(
						new VirtualGesture(gesture, SystemClock
								.uptimeMillis(), SystemClock.uptimeMillis()),
						clsAction, setting);
			}
		}
	};

	/**
	 * Opens the app chooser with request code 90, recording selectedSlot before the result comes
	 * back. A filled slot passes its tool's gesture so saveSetting can rewrite that row, and an
	 * empty slot gets a fresh signature of T: followed by a random UUID.
	 */
	private View.OnClickListener chooseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ToolSlot slot = (ToolSlot) v.getTag();

			Intent intent = new Intent();
			intent.setClassName(activity.getPackageName(),
					"com.dalrivo.platform.AppChooserActivity");

			selectedSlot = slot.slot;

			ToolItem tool = slot.item;
			if (tool == null) {
				String signature = "T:" + UUID.randomUUID().toString();
				intent.putExtra("gesture_signature", signature);
			} else {
				intent.putExtra("gesture_signature", tool.gesture);
			}

			intent.putExtra("selected_id", 1);

			listener.startForResult(intent, 90);
			activity.overridePendingTransition(
					R.anim.action_toolbox_in_from_bottom, 0);
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {

			// A long press while the menu is already showing is ignored but still consumed by
			// returning true.
			if (menuDialog == null || !menuDialog.isShowing()) {
				ToolSlot slot = (ToolSlot) v.getTag();
				ToolItem item = slot.item;

				showMenu(item);
			}

			return true;
		}
	};

	/**
	 * Menu item 0 deletes the tool's row and redraws, and other items do nothing here. The dialog
	 * is kept in menuDialog so dismissMenu and the long-press guard can see it.
	 */
	private void showMenu(final ToolItem item) {
		menuDialog = new AlertDialog.Builder(activity)
				.setItems(R.array.action_toolbox_app_menu_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Repository<ToolboxSetting> dao = SmartKey
											.getInstance().getRepository(
													ToolboxSetting.class);
									dao.delete(item.getSetting());
									refresh();
								}
							}
						}).setTitle(item.getTitle()).show();
		menuDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Reads this parent's rows in query order and looks at no more than four of them. It skips
	 * rows without an action and deletes rows whose package is no longer installed. Later rows do
	 * not fill those gaps, so with five rows and the second uninstalled, three tools are returned.
	 */
	private ArrayList<ToolItem> loadTools() {
		ArrayList<ToolItem> actions = new ArrayList<ToolItem>();
		Repository<ToolboxSetting> dao = SmartKey.getInstance().getRepository(
				ToolboxSetting.class);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("parentId", actionId); 
		List<ToolboxSetting> settings = dao.queryByFields(query);
		
		if(settings!=null){
			int size = Math.min(settings.size(), wrapperIds.length);
			for (int i = 0; i < size; i++) {
				ToolboxSetting tool = settings.get(i);
				String name = settings.get(i).getAction();// 获取action名
				if (name != null) {

					if (!LauncherUtils.isInstalled(tool.getPackageName())) {
						// 判断是否安装，如果已经卸载就移除
						dao.delete(tool);
					} else {
						ToolItem item = new ToolItem(tool,name,
								tool.getPackageName(), tool.getClassName());
						actions.add(item);
					}
				}
			}
		}
		

		return actions;
	}

	/**
	 * When this parent has no tools, stores a flash tool and an acceleration tool with gesture T.
	 * For each one it starts the action settings activity with request code 2 so it can be
	 * configured. It then writes true under this toolbox's gesture in the preferences file named
	 * after ActionSetting.
	 */
	private void seedDefaults() {
		SharedPreferences sp = activity.getSharedPreferences(
				ActionSetting.class.getName(), Activity.MODE_PRIVATE);

		String packageName = activity.getPackageName();
		String accelerationAction = "com.belmelia.plugin.acceleration.AccelerationAction";
		String flashAction = "com.belmelia.plugin.flash.FlashAction";

			Repository<ToolboxSetting> dao = SmartKey.getInstance().getRepository(
					ToolboxSetting.class);
			Map<String, Object> query = new HashMap<String, Object>();
			query.put("parentId", actionId); 
			List<ToolboxSetting> settings = dao.queryByFields(query);

			if (settings.isEmpty()) {
				// 没有工具时添加默认的闪光灯和加速动作
				String gesture = "T";
				ToolboxSetting flashSetting = new ToolboxSetting(UUID.randomUUID()
						.toString(), actionId, gesture, packageName,
						flashAction, flashAction);
				dao.createOrUpdate(flashSetting);
				ActionEntity flashEntity = findActionEntity(flashAction);

				Intent intent = new Intent();
				intent.setClassName(packageName,
						"com.dalrivo.platform.ActionSettingActivity");

				intent.putExtra("gesture_signature", gesture);
				intent.putExtra("action_entity", flashEntity);
				activity.startActivityForResult(intent, 2);

				ToolboxSetting accSetting = new ToolboxSetting(UUID.randomUUID()
						.toString(), actionId, gesture, packageName,
						accelerationAction, accelerationAction);
				dao.createOrUpdate(accSetting);
				ActionEntity accEntity = findActionEntity(accelerationAction);

				Intent accIntent = new Intent();
				accIntent.setClassName(packageName,
						"com.dalrivo.platform.ActionSettingActivity");

				accIntent.putExtra("gesture_signature", gesture);
				accIntent.putExtra("action_entity", accEntity);
				activity.startActivityForResult(accIntent, 2);

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(this.gesture, true).commit();
				editor.clear();
			}
	}

	/**
	 * Wraps one stored row for display, resolving title and icon lazily and caching them. The
	 * launcher action takes its label and icon from the target app, other actions take them from
	 * their descriptor, and a null action uses fixed resources.
	 */
	private final static class ToolItem {
		private String title;
		private Drawable icon;
		private ToolboxSetting setting;
		private String action;
		private String gesture;
		private String packageName;
		private String className;

		public ToolItem(ToolboxSetting ts,String action, String packageName,
				String className) {
			setting = ts;
			this.action = action;
			gesture = ts.getGesture();
			this.packageName = packageName;
			this.className = className;
		}

		public Drawable getIcon() {
			if (icon != null) {
				return icon;
			}

			Resources resources = activity.getResources();
			if (action == null) {
				icon = resources
						.getDrawable(R.drawable.action_toolbox_list_item_unchecked);
			} else if (action
					.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				icon = LauncherUtils.getAppIcon(packageName, className);
			} else {
				Action.ActionDescriptor<?, ?> descriptor = ActionDescriptors
						.getDescriptor(action);
				icon = resources.getDrawable(descriptor.getIcon());
			}

			// Bounds come from measureIcons, so an icon first built before it runs gets
			// zero-by-zero bounds, and the cached icon keeps them.
			icon.setBounds(0, 0, iconWidth, iconHeight);

			return icon;
		}

		public String getTitle() {
			if (title != null) {
				return title;
			}

			Resources resources = activity.getResources();
			if (action == null) {
				title = activity
						.getString(R.string.action_toolbox_selector_action_title);
			} else if (action
					.equals("com.belmelia.plugin.launcher.LauncherAction")) {
				title = LauncherUtils.getAppLabel(packageName, className);
			} else {
				Action.ActionDescriptor<?, ?> descriptor = ActionDescriptors
						.getDescriptor(action);
				title = resources.getString(descriptor.getLabel());
			}

			return title;
		}

		public ToolboxSetting getSetting() {
			return setting;
		}

	}

	/**
	 * View tag pairing a slot index with the tool shown there, or with no tool for the add slot.
	 */
	private static class ToolSlot {
		int slot;
		ToolItem item;
	}

	/**
	 * Lets the host start the chooser for a result; request code 90 must reach onActivityResult
	 * for the choice to be saved.
	 */
	public static interface ActivityLauncher {
		void startForResult(Intent intent, int requestCode);
	}
	
	
	/**
	 * 查找ActionEntity
	 */
	private static ActionEntity findActionEntity(String name) {
		// Returns the first entity with the given name, or null when none matches.
		Repository<ActionEntity> dao = SmartKey.getInstance().getRepository(
				ActionEntity.class);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("name", name);
		List<ActionEntity> aes = dao.queryByFields(query);
		return aes.isEmpty() ? null : aes.get(0);
	}
}
