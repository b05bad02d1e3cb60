/*
 * Marks every stored action row whose name equals the given name as uninstalled, and writes each
 * one back through the shared repository.
 */
package com.dalrivo.platform;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.storage.Repository;

import java.util.Collections;

/**
 * Takes an action out of the chooser: its entity leaves the installed state.
 */
public final class ActionDisabler {
	private ActionDisabler() {}

	public static void disableAction(Context context, String actionName) {
		Repository<ActionEntity> entities = SmartKey.getInstance().getRepository(ActionEntity.class);
		// Every matching row is changed, not only the first; when no row matches, nothing is
		// written.
		for (ActionEntity entity : entities.queryByFields(Collections.<String, Object>singletonMap("name", actionName))) {
			entity.setState(ActionEntity.STATE_UNINSTALLED);
			entities.update(entity);
		}
	}
}
