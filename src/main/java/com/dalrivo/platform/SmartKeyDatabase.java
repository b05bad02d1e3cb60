/*
 * Seeds the ORMLite-backed database when it is first created. One action row is written per listed
 * class name, each with a random UUID id. Then each gesture gets a gesture row with its tab index,
 * a binding to its action's id and a default setting row for that action. Ids from the first loop
 * go into a map, so the second loop can bind gestures by class name. Any exception stops the
 * seeding and is only logged, so rows written before the failure remain.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginManager;
import com.dalrivo.framework.storage.ormlite.DatabaseHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's database. A fresh install holds an actions row for every action the app ships (the
 * extensions of the plugin list not yet enabled), the gestures the home tabs show and one binding
 * per gesture with the action it starts with and that action's default setting.
 */
public class SmartKeyDatabase extends DatabaseHelper {
	private static final Logger log = LoggerFactory.getLogger(SmartKeyDatabase.class);

	/**
	 * The database file name and schema version handed to DatabaseHelper.
	 */
	private static final String NAME = "smartkey.db";
	private static final int VERSION = 1;

	/**
	 * Class names of the actions seeded at creation; each becomes one actions row.
	 */
	private static final String[] ACTIONS = {
		"com.belmelia.plugin.acceleration.AccelerationAction",
		"com.belmelia.plugin.boombeach.BoombeachAction",
		"com.belmelia.plugin.budejie.BudejieAction",
		"com.belmelia.plugin.camera.CameraAction",
		"com.belmelia.plugin.capture.CaptureAction",
		"com.belmelia.plugin.fakecall.FakeCallAction",
		"com.belmelia.plugin.flash.FlashAction",
		"com.belmelia.plugin.home.HomeAction",
		"com.belmelia.plugin.ifly.audio.AudioAction",
		"com.belmelia.plugin.launcher.LauncherAction",
		"com.belmelia.plugin.meizitu.MeizituAction",
		"com.belmelia.plugin.more.MoreAction",
		"com.belmelia.plugin.myfileexplorer.MyFileExplorerAction",
		"com.belmelia.plugin.mymoney.MyMoneyAction",
		"com.belmelia.plugin.notification.NotificationAction",
		"com.belmelia.plugin.phone.PhoneAction",
		"com.belmelia.plugin.record.RecordAction",
		"com.belmelia.plugin.screenlock.ScreenLockAction",
		"com.belmelia.plugin.search.SearchAction",
		"com.belmelia.plugin.ticket.TicketAction",
		"com.belmelia.plugin.toolbox.ToolboxAction",
		"com.belmelia.plugin.video.VideoAction" };

	/** The gestures in tab order, each with the action it is bound to at first. */
	private static final String[][] GESTURES = {
		{ "*", "com.belmelia.plugin.capture.CaptureAction" },
		{ "**", "com.belmelia.plugin.acceleration.AccelerationAction" } };

	public SmartKeyDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		// The action, gesture and binding tables are never created here, so they must exist before
		// the inserts below; only setting tables are created on demand.
		super.onCreate(db, cs);
		try {
			// Maps action class name to its generated id; the first loop fills it and the second
			// reads it.
			Map<String, String> ids = new HashMap<String, String>();
			for (String name : ACTIONS) {
				PluginInfo plugin = PluginManager.getPluginInfo(name);
				boolean extension = plugin != null && plugin.getPriority() > Integer.MAX_VALUE;
				// A fresh random UUID per row means action ids differ between installs, so
				// bindings must use the ids recorded in the map.
				ActionEntity entity = new ActionEntity(UUID.randomUUID().toString(), name, ActionEntity.TYPE_BUILTIN, false,
						extension ? ActionEntity.STATE_UNINSTALLED : ActionEntity.STATE_INSTALLED);
				DaoManager.createDao(cs, ActionEntity.class).create(entity);
				// The id is read back after create so the bindings refer to the stored row.
				ids.put(name, entity.getId());
			}
			// Index i is the tab position stored in the gesture row: "*" gets 0 and "**" gets 1.
			for (int i = 0; i < GESTURES.length; i++) {
				// Every action named in GESTURES must also be in ACTIONS; otherwise the map lookup
				// gives null for the binding and the setting id.
				String gesture = GESTURES[i][0], actionId = ids.get(GESTURES[i][1]);
				DaoManager.createDao(cs, GestureEntity.class).create(new GestureEntity(gesture, i));
				DaoManager.createDao(cs, ActionBinding.class).create(new ActionBinding(gesture, actionId));
				// the bound action's setting, with its defaults, under "gesture:actionId"
				Class<ActionSetting> settingClass = (Class<ActionSetting>) ActionDescriptors.getActionSettingClass(GESTURES[i][1]);
				// newInstance needs an accessible no-argument constructor; if it throws, the catch
				// below ends all remaining seeding.
				ActionSetting setting = settingClass.newInstance();
				// ActionTab looks the setting up with the same key, e.g. "*:" followed by the
				// capture action's UUID.
				setting.setId(gesture + ":" + actionId);
				setting.setGesture(gesture);
				// Each action has its own setting class and table, so the table is made before the
				// first insert into it.
				TableUtils.createTableIfNotExists(cs, settingClass);
				DaoManager.createDao(cs, settingClass).create(setting);
			}
		} catch (Exception e) {
			// Exceptions are swallowed after logging, so onCreate returns normally even with a
			// partial seed.
			log.error(e);
		}
	}
}
