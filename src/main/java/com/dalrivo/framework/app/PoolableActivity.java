/*
 * Hosts a BaseDialog plugin fragment in one of a fixed set of numbered subclasses, so several
 * plugin screens can each run in their own activity class. The static block gathers those
 * subclasses, activeActivities records which classes are live, and findAvailableActivityClass
 * hands out one that is not. The start methods rewrite explicit intents aimed at a BaseDialog
 * class in this package into intents for a free pooled class, passing the fragment class in the
 * "fragment_class" extra. onCreate reads that extra, builds the plugin and its layout, and
 * forwards key events and finish to it.
 */
package com.dalrivo.framework.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.BaseDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 所有自定义Activity都应该继承该类，注意自定义的activity name需要依从以下命名格式： PoolableActivity0xXX, 其中XX为两位十六进制数字
 * 
 *
 */
public abstract class PoolableActivity extends FragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(PoolableActivity.class);

	/**
	 * This is a HashSet, so its iteration order, and thus which free class gets picked, does not
	 * follow the numbers.
	 */
	private static final Set<Class<? extends PoolableActivity>> pooledActivityClasses =
			new HashSet<Class<? extends PoolableActivity>>();

	static {
		// 收集所有已声明的PoolableActivity0xXX子类
		for (int i = 0x00; i <= 0xFF; i++) {
			// Builds names with two upper-case hex digits, e.g. i = 10 gives the suffix 0x0A; each
			// name that does not load is logged and skipped.
			String name = PoolableActivity.class.getName() + String.format("0x%02X", i);
			try {
				@SuppressWarnings("unchecked")
				Class<? extends PoolableActivity> clazz = (Class<? extends PoolableActivity>) Class.forName(name);
				pooledActivityClasses.add(clazz);
			} catch (ClassNotFoundException e) {
				logger.error(e);
			}
		}

		// Referencing the class directly keeps it in the set whether or not the name lookup found
		// it; the set drops the duplicate.
		pooledActivityClasses.add(PoolableActivity0x00.class);
	}

	/**
	 * Maps each pooled class to its live instance, guarded by synchronizing on the map itself; a
	 * class counts as taken from onCreate until onDestroy removes it.
	 */
	private static final Map<Class<?>, Activity> activeActivities = new HashMap<Class<?>, Activity>();

	/**
	 * 查看当前未被activate并可使用的自订Activity Class
	 */
	public static Class<?> findAvailableActivityClass() {
		// Returns null when every pooled class is live; the start methods then fall back to a
		// normal start with the unchanged intent.
		synchronized (activeActivities) {
			for (Class<? extends PoolableActivity> clazz : pooledActivityClasses) {
				if (!activeActivities.containsKey(clazz)) {
					return clazz;
				}
			}

			return null;
		}
	}

	// 插件容器的固定id，重建时恢复的Fragment按此id找回容器
	private static final int CONTENT_ID = 1;

	/**
	 * Null when onCreate found no usable fragment class; finish checks for this, and the key
	 * handlers then use the default handling.
	 */
	private BaseDialog plugin;
	private LinearLayout rootLayout;

	public BaseDialog getPlugin() {
		return plugin;
	}

	@Override
	public void onBackPressed() {
		// Back closes the whole activity instead of popping the back-stack entry added in
		// onCreate.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}

		// Window flags, feature and theme come from intent extras, each skipped when 0. They are
		// applied before setContentView because requestFeature must be called before content is
		// added.
		int wf = getWindowFlags();
		if (wf != 0) {
			getWindow().addFlags(wf);
		}

		int featureId = getWindowFeature();
		if (featureId != 0) {
			getWindow().requestFeature(featureId);
		}

		int wt = getContextTheme();
		if (wt != 0) {
			setTheme(wt);
		}

		Class<? extends Fragment> clazz = getFragmentClass();
		if (clazz == null) {
			logger.error("No plugin activity found");
			finish();
		} else {
			try {
				// newInstance needs a public no-argument constructor; any failure in this block is
				// rethrown as a RuntimeException.
				plugin = (BaseDialog) clazz.newInstance();

				FrameLayout content = new FrameLayout(this);
				content.setId(CONTENT_ID);
				
				View actionBar = plugin.getActionBar();

				// Vertical root with the plugin's optional action bar on top, at weight 0 and
				// wrap_content height, and the content frame below at weight 1, taking the
				// remaining space.
				rootLayout = new LinearLayout(this);
				rootLayout.setId(rootLayout.hashCode());
				rootLayout.setOrientation(LinearLayout.VERTICAL);

				if (actionBar != null) {
					LinearLayout.LayoutParams lpActionBar = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpActionBar.weight = 0.0f;
					rootLayout.addView(actionBar, lpActionBar);
				}
				LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lpContent.weight = 1.0f;
				rootLayout.addView(content, lpContent);

				setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				// The commit runs asynchronously, so the plugin's views appear only after onCreate
				// returns.
				ft.replace(content.getId(), plugin);
				ft.addToBackStack(null);
				
				ft.commit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		synchronized (activeActivities) {
			// Each lifecycle step puts this instance again; only onDestroy frees the class for
			// reuse.
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (activeActivities) {
			activeActivities.remove(getClass());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the plugin only when it implements KeyEvent.Callback, and its return
		// value decides whether the event counts as handled.
		return plugin instanceof KeyEvent.Callback ? ((KeyEvent.Callback) plugin).onKeyDown(keyCode, event)
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return plugin instanceof KeyEvent.Callback ? ((KeyEvent.Callback) plugin).onKeyLongPress(keyCode, event)
				: super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return plugin instanceof KeyEvent.Callback ? ((KeyEvent.Callback) plugin).onKeyUp(keyCode, event)
				: super.onKeyUp(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// The plugin is told after the finish request; this is skipped when onCreate never created
		// one.
		if (plugin != null) {
			plugin.onActivityFinished();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		ComponentName cn = intent.getComponent();
		// Only explicit intents are rerouted; an intent with no component goes straight to the
		// default start.
		if (cn != null) {
			String packageName = cn.getPackageName();
			String className = cn.getClassName();
			if (packageName.equals(getPackageName())) {
				try {
					Class<?> clazz = Class.forName(className);

					// 插件Fragment由一个空闲的PoolableActivity承载
					if (BaseDialog.class.isAssignableFrom(clazz)) {
						Class<?> clazzPoolableActivity = PoolableActivity.findAvailableActivityClass();
						if (clazzPoolableActivity != null) {
							// Copies the intent so the caller's object is unchanged, then points
							// the copy at the free pooled class with FLAG_ACTIVITY_NEW_TASK and
							// the fragment class as a Serializable extra.
							Intent i = new Intent(intent);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("fragment_class", clazz);
							i.setClass(this, clazzPoolableActivity);
							super.startActivity(i);
							return;
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error(e);
				}
			}
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn != null) {
			String packageName = cn.getPackageName();
			String className = cn.getClassName();
			if (packageName.equals(getPackageName())) {
				try {
					Class<?> clazz = Class.forName(className);

					// Same rerouting as startActivity, except the flag depends on the request
					// code: -1 gets FLAG_ACTIVITY_NEW_TASK, while 5 stays in this task.
					if (BaseDialog.class.isAssignableFrom(clazz)) {
						Class<?> clazzPoolableActivity = PoolableActivity.findAvailableActivityClass();
						if (clazzPoolableActivity != null) {
							Intent i = new Intent(intent);
							// 新任务中启动的Activity会立即返回取消，只有不需要结果时才加此标志
							if (requestCode < 0) {
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							i.putExtra("fragment_class", clazz);
							i.setClass(this, clazzPoolableActivity);
							super.startActivityForResult(i, requestCode);
							return;
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error(e);
				}
			}
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		// -1 means no result is wanted, so it takes the startActivityForResult path, which
		// reroutes with FLAG_ACTIVITY_NEW_TASK.
		if (requestCode == -1) {
			startActivityForResult(intent, -1);
		} else {
			// The support FragmentActivity keeps the fragment's index in the upper 16 bits, so
			// 0x10000 is rejected while 0xFFFF passes.
			if ((requestCode & 0xffff0000) != 0) {
				throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
			}

			ComponentName cn = intent.getComponent();
			if (cn != null) {
				String packageName = cn.getPackageName();
				String className = cn.getClassName();
				if (packageName.equals(getPackageName())) {
					try {
						Class<?> clazz = Class.forName(className);

						if (BaseDialog.class.isAssignableFrom(clazz)) {
							Class<?> clazzPoolableActivity = PoolableActivity.findAvailableActivityClass();
							if (clazzPoolableActivity != null) {
								Intent i = new Intent(intent);
								if (requestCode < 0) {
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								i.putExtra("fragment_class", clazz);
								i.setClass(this, clazzPoolableActivity);
								super.startActivityFromFragment(fragment, i, requestCode);
								return;
							}
						}
					} catch (ClassNotFoundException e) {
						logger.error(e);
					}
				}
			}

			super.startActivityFromFragment(fragment, intent, requestCode);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends BaseDialog> getFragmentClass() {
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();

		if (!extra.containsKey("fragment_class")) {
			return null;
		}

		Class<?> clazz = (Class<?>) extra.getSerializable("fragment_class");
		
		return BaseDialog.class.isAssignableFrom(clazz) ? (Class<? extends BaseDialog>) clazz : null;
	}

	private int getWindowFlags() {
		Intent intent = getIntent();
		return intent.getIntExtra("window_flags", 0);
	}

	private int getWindowFeature() {
		Intent intent = getIntent();
		return intent.getIntExtra("window_feature", 0);
	}

	private int getContextTheme() {
		Intent intent = getIntent();
		return intent.getIntExtra("context_theme", 0);
	}
}
