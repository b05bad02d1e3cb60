/*
 * ORMLite row holding the video action's stored setting, written by ActionRunner.saveSetting and
 * read back by its id.
 */
package com.belmelia.plugin.video;

import com.dalrivo.framework.action.ActionSetting;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The video action's setting: only the gesture it is bound to.
 */
@DatabaseTable(tableName = "videosetting")
public class VideoSetting implements ActionSetting {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, set by ActionRunner.saveSetting to "gesture:actionId", so there is one row per
	 * gesture and action pair.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
