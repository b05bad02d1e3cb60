/*
 * Runs the action behind a tapped panel button. A session is created, and the action class and its
 * setting class are resolved by reflection from the item's stored name. The launcher action is
 * built directly from the item's launcher setting. Any other action is constructed with the first
 * stored setting for the gesture. The action is then registered on the session, the session is
 * started, and the action is posted to the panel's handler.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.os.SystemClock;
import android.view.View;

import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.dalrivo.framework.action.ActionRunnable;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.recognition.RecognitionResult;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionManager;

class ItemClickListener implements View.OnClickListener {

	final ToolBoxPanel panel;

	ItemClickListener(ToolBoxPanel panel){
		this.panel = panel;
	}


	@Override
	public void onClick(View view) {
		ItemTag tag = (ItemTag) view.getTag();
		//根据tag中图标标签找到相应的点击事件
		ToolBoxItem item = tag.item;
		//创建一个假的recognitionresult
		Session session = SessionManager.getInstance().createSession(new RecognitionResult("$", SystemClock.uptimeMillis(), SystemClock.uptimeMillis()));
		Class<?> actionClass = panel.resolveActionClass(item.getActionInfo());

		// Action names that are unknown, or that do not name an ActionRunnable, end the tap here
		// with no effect.
		if(actionClass == null) return;
		//根据具体类型的acitongclass去调用响应的setting类
		Class<? extends ActionSetting> settingClass = panel.resolveEntryClass(actionClass);

		if (settingClass == null)
			return;
		ActionRunnable<?> action = null;
		if (!"com.qihoo360.smartkey.action.launcher.LauncherAction".equals(item.getActionInfo().getName())) {
			action = panel.createAction(session, actionClass, settingClass, panel.findActionEntry(settingClass));
		} else {
			action = new LauncherAction(session, item.getLauncherInfo());
		}
		session.addListener(action);
		session.start();
		// Posting runs the action on the handler's thread, after the session has already started.
		panel.handler.post(action);
	}
}
