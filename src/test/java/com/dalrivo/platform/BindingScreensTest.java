package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Binding an action to a gesture through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingScreensTest {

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
		ai.applicationInfo = info.applicationInfo;
		pm.installPackage(info);
		pm.addOrUpdateActivity(ai);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(packageName, activity), launcher);
	}

	private static void waitFor(ListView list, int count) throws InterruptedException {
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
		waitFor(list, 2);

		chooser.findViewById(R.id.activity_app_chooser_iv_search).performClick();
		((EditText) chooser.findViewById(R.id.activity_app_chooser_search_app_name)).setText("wx");
		waitFor(list, 1);
		TextView label = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.activity_chooser_app_item_label);
		assertEquals("微信", label.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent settings = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ActionSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("com.example.chat.Main", settings.getStringExtra("class_name"));
		assertEquals("com.belmelia.plugin.launcher.LauncherAction",
				((ActionEntity) settings.getSerializableExtra("action_entity")).getName());
	}
}
