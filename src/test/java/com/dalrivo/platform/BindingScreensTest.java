/*
 * Walks through the screens that bind an action to a gesture. The app chooser lists the launcher
 * apps installed by installLauncherApp and filters them by pinyin search. The action chooser pages
 * its actions into grids and offers shortcut and disable choices from a context menu. The settings
 * page saves a binding or refuses to. Helpers find grid cells by label and fake context-menu
 * picks, and several tests end by dispatching a gesture to check that the stored binding runs.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.ActionEntity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Binding an action to a gesture through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingScreensTest {

	/**
	 * Registers a package and one activity with a plain label, plus a MAIN/LAUNCHER intent filter,
	 * so that a query for launcher activities finds it.
	 */
	static void installLauncherApp(String packageName, String activity, String label) {
		SmartKey app = SmartKey.getInstance();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = packageName;
		ai.name = activity;
		ai.nonLocalizedLabel = label;
		// The activity shares the package's ApplicationInfo, so both name the same package.
		ai.applicationInfo = info.applicationInfo;
		pm.installPackage(info);
		pm.addOrUpdateActivity(ai);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(packageName, activity), launcher);
	}

	private static void waitFor(ListView list, int count) throws InterruptedException {
		// Up to 200 rounds of idling and a 10 ms real sleep, about two seconds. The assertion
		// after the loop then fails with the actual count.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void aPinyinKeyFindsAnAppWhosePickOpensTheLauncherSettings() throws Exception {
		installLauncherApp("com.example.chat", "com.example.chat.Main", "微信");
		installLauncherApp("com.example.map", "com.example.map.Main", "地图");
		AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class,
				new Intent().putExtra("gesture_signature", "*")).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.activity_app_chooser_lv_other_app);
		// Exactly the two apps installed above are expected to be listed.
		waitFor(list, 2);

		chooser.findViewById(R.id.activity_app_chooser_iv_search).performClick();
		((EditText) chooser.findViewById(R.id.activity_app_chooser_search_app_name)).setText("wx");
		waitFor(list, 1);
		TextView label = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.activity_chooser_app_item_label);
		assertEquals("微信", label.getText().toString());

		// Picking the row opens the settings page with the picked activity's class name and the
		// launcher action's entity.
		list.performItemClick(null, 0, 0);
		Intent settings = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ActionSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("com.example.chat.Main", settings.getStringExtra("class_name"));
		assertEquals("com.belmelia.plugin.launcher.LauncherAction",
				((ActionEntity) settings.getSerializableExtra("action_entity")).getName());
	}

	@Test
	public void aFilterResultKeepsItsRowsWhenTheNextKeystrokeFiltersBeforeItIsShown() throws Exception {
		installLauncherApp("com.example.chat", "com.example.chat.Main", "微信");
		installLauncherApp("com.example.map", "com.example.map.Main", "地图");
		AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class,
				new Intent().putExtra("gesture_signature", "*")).setup().get();
		final ListView list = (ListView) chooser.findViewById(R.id.activity_app_chooser_lv_other_app);
		waitFor(list, 2);
		// the first filter task waits for the test; the later ones run at once
		final List<Runnable> held = new ArrayList<Runnable>();
		// Replaces the AsyncTask executor: the first task is stored for the test to run later, and
		// every later task runs synchronously on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				if (held.isEmpty())
					held.add(task);
				else
					task.run();
			}
		});
		chooser.findViewById(R.id.activity_app_chooser_iv_search).performClick();
		EditText search = (EditText) chooser.findViewById(R.id.activity_app_chooser_search_app_name);
		search.setText("wx");
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the held "wx" filter's background work. Clearing the text then starts a second
		// filter that runs at once, so both results are queued for the main thread before either
		// is shown.
		held.get(0).run();
		search.setText("");
		final List<Integer> shown = new ArrayList<Integer>();
		// Registered only now, so it records just the two queued results as they are applied.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown.add(list.getAdapter().getCount());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The "wx" result must be shown with its one row before the empty filter's two, not lost
		// or overwritten.
		assertEquals(Arrays.asList(1, 2), shown);
	}

	private static final String HOME = "com.belmelia.plugin.home.HomeAction";
	private final SmartKey app = SmartKey.getInstance();

	/**
	 * Takes the first entity with this name, so the name must exist or get(0) throws.
	 */
	private ActionEntity entity(String name) {
		return app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", name)).get(0);
	}

	/** ActionSettingActivity as its caller starts it, for a result. */
	private static ActionSettingActivity settings(Activity caller, Intent intent) {
		ActivityController<ActionSettingActivity> c = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		// The caller is set on the controller's instance before setup runs onCreate, so the page
		// has it from the start.
		shadowOf(c.get()).setCallingActivity(caller.getComponentName());
		return c.setup().get();
	}

	private static GridView firstPage(ActionChooserActivity chooser) {
		// Idles first so the pager has created its pages. The first page's first child is taken to
		// be its grid.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.activity_action_chooser_pager);
		return (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
	}

	private static int cell(GridView grid, String label) {
		// Searches only the cells currently attached as children and returns -1 when no label
		// matches.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.activity_action_chooser_grid_item_label)).getText().toString()))
				return i;
		return -1;
	}

	private Intent startedActivity() throws InterruptedException {
		// Up to 100 rounds of idling with a 10 ms real sleep. Returns null if nothing starts.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(10);
		}
		return null;
	}

	/** A context-menu choice on one grid cell. */
	private static RoboMenuItem menuItem(int id, final GridView grid, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Gives onContextItemSelected the cell's view and position, as a long press on
				// that cell would, with the row id equal to the position.
				return new AdapterView.AdapterContextMenuInfo(grid.getChildAt(position), position, position);
			}
		};
	}

	@Test
	public void anActionChosenFromHomeIsBoundAndTheNextGestureRunsIt() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager tabs = (ViewPager) home.findViewById(R.id.activity_home_pager);
		// The first tab's action icon opens the chooser for the "*" gesture.
		tabs.getChildAt(0).findViewById(R.id.action_tab_action_icon).performClick();
		Intent choose = shadowOf(home).getNextStartedActivity();
		assertEquals("*", choose.getStringExtra("gesture_signature"));

		ActionChooserActivity chooser = Robolectric.buildActivity(ActionChooserActivity.class, choose).setup().get();
		GridView grid = firstPage(chooser);
		int home_ = cell(grid, "Home");
		// Picking Home opens its settings page. Home's setting needs nothing more, so the page
		// returns OK and binds "*" to Home's entity.
		grid.performItemClick(grid.getChildAt(home_), home_, home_);
		ActionSettingActivity page = settings(chooser, shadowOf(chooser).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(entity(HOME).getId(), app.getRepository(ActionBinding.class).findById("*").getActionId());

		// Clears earlier starts, so the next start can only come from dispatching a virtual "*"
		// gesture to the recognizer.
		shadowOf(app).clearNextStartedActivities();
		long now = android.os.SystemClock.uptimeMillis();
		GestureRecognizer.getInstance().dispatch(new VirtualGesture("*", now, now));
		assertTrue(startedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aShortcutRunsItsActionAndADisabledPluginLeavesTheGridWithOneMoreCell() throws Exception {
		ActionEntity search = entity("com.belmelia.plugin.search.SearchAction");
		// Marks the search plugin as installed so it appears in the chooser.
		search.setState(ActionEntity.STATE_INSTALLED);
		app.getRepository(ActionEntity.class).update(search);
		ActionChooserActivity chooser = Robolectric.buildActivity(ActionChooserActivity.class,
				new Intent().putExtra("gesture_signature", "*")).setup().get();
		GridView grid = firstPage(chooser);
		Fragment page = chooser.getSupportFragmentManager().getFragments().get(0);

		page.onContextItemSelected(menuItem(R.id.menu_action_chooser_activity_short_cut, grid, cell(grid, "Home")));
		Intent ask = shadowOf(chooser).getNextStartedActivity();
		ActionSettingActivity settings = settings(chooser, ask);
		// The settings result is fed back to the chooser, which then broadcasts an
		// INSTALL_SHORTCUT intent carrying the shortcut's launch intent.
		shadowOf(chooser).receiveResult(ask, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		shadowOf(app).clearNextStartedActivities();
		// Launching the shortcut's intent must run Home.
		Robolectric.buildActivity(ShortCutActionActivity.class,
				(Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup();
		assertTrue(startedActivity().hasCategory(Intent.CATEGORY_HOME));

		// the extension comes after the built-in actions, on the second page
		Fragment second = chooser.getSupportFragmentManager().getFragments().get(1);
		GridView grid2 = (GridView) ((ViewGroup) second.getView()).getChildAt(0);
		int cell = cell(grid2, "Search");
		assertTrue(cell >= 0);
		// Selects the second page before the disable choice is made on one of its cells.
		chooser.onPageSelected(1);
		second.onContextItemSelected(menuItem(R.id.menu_action_chooser_activity_disable, grid2, cell));
		shadowOf(Looper.getMainLooper()).idle();
		int more = 0;
		// Fragments without a view are skipped. Across the pages that remain, Search must be gone
		// and exactly one "More" cell must exist.
		for (Fragment f : chooser.getSupportFragmentManager().getFragments())
			if (f != null && f.getView() != null) {
				GridView cells = (GridView) ((ViewGroup) f.getView()).getChildAt(0);
				assertEquals(-1, cell(cells, "Search"));
				for (int i = 0; i < cells.getChildCount(); i++)
					more += "More".equals(((TextView) cells.getChildAt(i).findViewById(R.id.activity_action_chooser_grid_item_label)).getText().toString()) ? 1 : 0;
			}
		assertEquals(1, more);
		// Disabling also stores the plugin's entity as uninstalled.
		assertEquals(ActionEntity.STATE_UNINSTALLED, entity("com.belmelia.plugin.search.SearchAction").getState());
	}

	@Test
	public void helpModeTurnsOnWhileLaterPagesAreStillUnvisited() {
		// 24 extra installed entities for Home push the pager to at least three pages.
		for (int i = 0; i < 24; i++)
			app.getRepository(ActionEntity.class).create(new ActionEntity(UUID.randomUUID().toString(), HOME, 0, false,
					ActionEntity.STATE_INSTALLED));
		ActionChooserActivity chooser = Robolectric.buildActivity(ActionChooserActivity.class,
				new Intent().putExtra("gesture_signature", "*")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewPager) chooser.findViewById(R.id.activity_action_chooser_pager)).getAdapter().getCount() >= 3);
		// The help button must show the navigation while pages beyond the first have not been
		// visited.
		chooser.findViewById(R.id.activity_action_choose_help_navigation_imagebutton).performClick();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.activity_action_choose_help_navigation_button).getVisibility());
	}

	@Test
	public void aSettingsPageMissingARequiredValueSaysSoAndStoresNothing() {
		String before = app.getRepository(ActionBinding.class).findById("*").getActionId();
		// The caller is built but not set up; only its component name is used.
		ActionSettingActivity page = settings(Robolectric.buildActivity(ActionChooserActivity.class,
				new Intent().putExtra("gesture_signature", "*")).get(), new Intent()
				.putExtra("gesture_signature", "*").putExtra("action_entity", entity("com.belmelia.plugin.launcher.LauncherAction")));
		// The launcher action needs an app to be picked, so pressing OK without one shows an
		// alert, keeps the page open and leaves the "*" binding unchanged.
		page.findViewById(R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(!page.isFinishing());
		assertEquals(before, app.getRepository(ActionBinding.class).findById("*").getActionId());
	}

	/** An action whose setting holds only id and gesture, so its page saves at once, but whose page refuses. */
	public static class RefusedAction {
		/**
		 * Uses HomeSetting, so the page tries to save during setup, and RefusingPage as the runner
		 * that refuses the save.
		 */
		public static final Action.ActionDescriptor<RefusedAction, HomeSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<RefusedAction, HomeSetting>() {
			public int getIcon() { return R.drawable.ic_action_none; }
			public int getSelectedIcon() { return R.drawable.ic_action_none; }
			public int getLabel() { return R.string.app_name; }
			public int getDescription() { return R.string.app_name; }
			public Class<? extends ActionRunner<?>> getRunnerClass() { return RefusingPage.class; }
		};
	}

	public static class RefusingPage extends ActionRunner<HomeSetting> {
		@Override
		protected void fillSetting(HomeSetting setting) {
			// Throwing here is how a runner refuses a setting.
			throw new InvalidActionSettingException("refused");
		}
	}

	@Test
	public void aSettingRefusedOnTheSpotIsNotReportedAsSaved() {
		ActionSettingActivity page = settings(Robolectric.buildActivity(ActionChooserActivity.class).get(), new Intent()
				.putExtra("gesture_signature", "*").putExtra("action_entity", new ActionEntity("refused", RefusedAction.class.getName())));
		// The refusal keeps the page open with RESULT_CANCELED rather than reporting a save.
		assertTrue(!page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}

	@Test
	public void aSettingsPageWithoutAnActionClosesAsCancelled() {
		ActionSettingActivity page = settings(Robolectric.buildActivity(ActionChooserActivity.class).get(),
				new Intent().putExtra("gesture_signature", "*"));
		// Without an action_entity extra the page finishes at once, as cancelled.
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}
}
