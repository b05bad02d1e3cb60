/*
 * Binds a gesture to an action by passing a new ActionBinding of gesture and actionId to the
 * shared repository's createOrUpdate.
 */
package com.belmelia.plugin.notification;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionBinding;

/**
 * Applies the gesture update NotificationReceiver gets: the gesture is bound to the action.
 */
public class NotificationGestureUpdater {

	public static void update(String actionId, String gesture) {
		SmartKey.getInstance().getRepository(ActionBinding.class).createOrUpdate(new ActionBinding(gesture, actionId));
	}
}
