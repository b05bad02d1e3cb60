/*
 * Robolectric test of the global and touch settings lists: tapEachSwitch pairs row i with the i-th
 * SmartKey getter and checks that one tap flips both the stored switch and the view. The h1000dp
 * qualifier gives a screen tall enough for every row to be a laid-out child, which getChildAt
 * depends on.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.widget.SwitchView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings screens: each row's switch writes the SmartKey switch it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

	/** Taps each row's switch: it flips the SmartKey switch of that row and shows the new state. */
	private static ListView tapEachSwitch(Activity activity, int listId, BooleanSupplier... switches) {
		// Idles first so the list has laid out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < switches.length; i++) {
			SwitchView view = (SwitchView) list.getChildAt(i).findViewById(R.id.activity_home_setting_item_checked);
			// The state is read before each tap, so the checks hold whatever the defaults are.
			boolean was = switches[i].getAsBoolean();
			assertEquals(was, view.isChecked());
			view.performClick();
			// The message names the row index, so a failure shows which switch did not change.
			assertEquals("row " + i, !was, switches[i].getAsBoolean());
			assertEquals(!was, view.isChecked());
		}
		return list;
	}

	@Test
	public void eachRowFlipsItsSwitchAndTheScreenRowOpensTheScreenOffSettings() {
		GlobalSettingActivity global = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		ListView list = tapEachSwitch(global, R.id.activity_setting_settinglist, SmartKey::isFastModeOn,
				SmartKey::isNotificationSwitchOn, SmartKey::isProximitySensorOn, SmartKey::isVibratorSwitchOn);
		// Row 4 follows the four switch rows; its switch is hidden and a click on it opens
		// TouchSettingActivity.
		View screenRow = list.getChildAt(4);
		assertEquals(View.GONE, screenRow.findViewById(R.id.activity_home_setting_item_checked).getVisibility());
		list.performItemClick(screenRow, 4, 4);
		Intent next = shadowOf(global).getNextStartedActivity();
		assertEquals(TouchSettingActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started intent, so any extras it carries reach the touch screen.
		TouchSettingActivity touch = Robolectric.buildActivity(TouchSettingActivity.class, next).setup().get();
		tapEachSwitch(touch, R.id.activity_setting_touch_list, SmartKey::isKeepAwakeSwitchOn, SmartKey::isPocketModeOn);
	}
}
