/*
 * Stores one gesture binding for this app-launch action as an ORMLite row in table budejiesetting,
 * with id as primary key and a no-argument constructor for ORMLite to fill when reading.
 */
package com.belmelia.plugin.budejie;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 百思不得姐 Launcher Settings
 */
@DatabaseTable(tableName = "budejiesetting")
public class BudejieSetting implements ActionSetting {

	private static final long serialVersionUID = 3291093618633880943L;

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	public BudejieSetting() {
	}

	public BudejieSetting(String id, String gesture) {
		this.id = id;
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
