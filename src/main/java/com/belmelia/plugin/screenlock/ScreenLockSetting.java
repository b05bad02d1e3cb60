/*
 * Settings row for the screen-lock action, stored by ORMLite in the screenlocksetting table,
 * holding the gesture bound to the action and an active flag.
 */
package com.belmelia.plugin.screenlock;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "screenlocksetting")
public class ScreenLockSetting implements ActionSetting {
	
	private static final long serialVersionUID = 2247844401583289580L;
	/**
	 * Primary key of the row; ORMLite uses it for lookups and updates.
	 */
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private String gesture;
	
	@DatabaseField
	private boolean active;
	
	/**
	 * ORMLite builds rows through this no-arg constructor before it fills the fields.
	 */
	public ScreenLockSetting() {
	}
	
	/**
	 * Leaves active at its default of false.
	 */
	public ScreenLockSetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
	}
	
	public ScreenLockSetting(String id,String gesture,boolean active) {
		this.id = id;
		this.gesture = gesture;
		this.active = active;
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
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
