/*
 * Settings row for the action, stored by ORMLite. It is keyed by id and holds the gesture string
 * bound to the action, and the framework reads and writes it through the ActionSetting getters and
 * setters.
 */
package com.belmelia.plugin.meizitu;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "meizitusetting")
public class MeizituSetting implements ActionSetting {

	private static final long serialVersionUID = 1707966332375967874L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * ORMLite needs a no-argument constructor to create instances before it fills in the fields.
	 */
	public MeizituSetting() {

	}

	public MeizituSetting(final String id, final String gesture) {
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getGesture() {
		return this.gesture;
	}

	@Override
	public void setGesture(final String gesture) {
		this.gesture = gesture;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

}
