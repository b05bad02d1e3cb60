/*
 * Handles the long-press item menu. Choosing the first menu entry deletes the item's stored
 * setting and reloads the panel, and any other choice does nothing.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.DialogInterface;

import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.storage.Repository;

class DeleteActionListener implements DialogInterface.OnClickListener {

	final ToolBoxPanel panel;
	final ToolBoxItem item;

	DeleteActionListener(ToolBoxPanel panel, ToolBoxItem item){
		this.panel = panel;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == 0){
			Repository repo = FrameworkApplication.getInstance().getRepository(ToolBoxSetting.class);
			// Deletes the record the item was built from, so the slot disappears on the refresh
			// that follows.
			repo.delete(new ToolBoxSetting[] {item.getRecord()});
			panel.refresh();
		}

	}
}
