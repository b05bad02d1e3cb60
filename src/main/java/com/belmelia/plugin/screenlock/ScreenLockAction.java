/*
 * Runs a screen-lock gesture action. run() asks the ScreenLockManager singleton to lock the screen
 * with the action's context, then collapses the notification shade. DESCRIPTOR supplies the icon,
 * label and description resources and names ScreenLockActionRunner as the runner class.
 * collapseStatusBar is static, so it can be called without an action instance.
 */
package com.belmelia.plugin.screenlock;

import android.content.Context;
import android.os.Build;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;
import com.qihoo360.smartkey.action.screenlock.ScreenLockManager;

import java.lang.reflect.Method;

/**
 * Action that locks the screen through ScreenLockManager and then closes the notification shade.
 */
public class ScreenLockAction extends Action<ScreenLockSetting> {
	/**
	 * One descriptor is shared by every instance of this action type; the normal and selected
	 * icons are the same drawable.
	 */
	public static final Action.ActionDescriptor<ScreenLockAction, ScreenLockSetting> DESCRIPTOR = new AbstractActionDescriptor<ScreenLockAction, ScreenLockSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_screen_lock_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_screen_lock_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_screen_lock_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_screen_lock_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return ScreenLockActionRunner.class;
		}
	};

	public ScreenLockAction(Session session, ScreenLockSetting setting) {
		super(session, setting);

	}
	
	@Override
	public void run() {
		ScreenLockManager agent = ScreenLockManager.getInstance();
		agent.lockScreen(getContext());

		collapseStatusBar(getContext());
	}

	public static void collapseStatusBar(Context context) {
		// The status bar service is hidden API, so its collapse method is called by reflection
		try {
			Object statusBarService = SystemServices.getStatusBarManager(context);
			Class<?> statusbarManager = statusBarService.getClass();
			// API 16 and below expose the method as collapse, while later releases name it
			// collapsePanels, so the SDK level picks the name.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				Method collapse = statusbarManager.getMethod("collapse");
				collapse.invoke(statusBarService);
			} else {
				Method collapse = statusbarManager.getMethod("collapsePanels");
				collapse.invoke(statusBarService);
			}
		} catch (Exception ex) {
		}

	}
}
