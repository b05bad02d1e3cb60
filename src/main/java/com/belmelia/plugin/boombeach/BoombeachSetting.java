/*
 * Stores one action setting as a row in an ORMLite table, keyed by a string id, with the gesture
 * string as its only other column. ORMLite uses the empty constructor to build instances when it
 * reads rows.
 */
package com.belmelia.plugin.boombeach;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "boombeachsetting")
public class BoombeachSetting implements ActionSetting {
	private static final long serialVersionUID = 5683541484274556368L;
	
	/**
	 * Because id is the primary key, saving a setting that has an existing id targets that same
	 * row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;
	
	public BoombeachSetting() {
		
	}
	
	public BoombeachSetting(String id, String gesture) {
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
