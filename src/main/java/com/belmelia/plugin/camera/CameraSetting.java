/*
 * Stores one gesture binding for the camera action as an ORMLite row in table camerasetting, with
 * id as primary key and a no-argument constructor for ORMLite to fill when reading.
 */
package com.belmelia.plugin.camera;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Camera Action Settings
 */
@DatabaseTable(tableName = "camerasetting")
public class CameraSetting implements ActionSetting {

	private static final long serialVersionUID = 1762490120493517714L;

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	public CameraSetting() {
	}

	/**
	 * The actionId argument becomes the primary key id, so it names the stored row.
	 */
	public CameraSetting(String actionId, String gesture) {
		this.id = actionId;
		this.gesture = gesture;
	}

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
