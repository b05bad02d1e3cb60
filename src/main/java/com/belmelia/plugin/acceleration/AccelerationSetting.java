/*
 * Stores one gesture binding for the acceleration action as an ORMLite row in table
 * accelerationsetting, keyed by id, with the no-argument constructor letting ORMLite build
 * instances when reading rows.
 */
package com.belmelia.plugin.acceleration;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 开启加速设定
 */
@DatabaseTable(tableName = "accelerationsetting")
public class AccelerationSetting implements ActionSetting {

	private static final long serialVersionUID = 8371490677729368301L;

	/**
	 * The id column is the primary key, so the table holds at most one row per id and getId/setId
	 * address that row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	public AccelerationSetting() {
	}

	public AccelerationSetting(String id, String gesture) {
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
