/*
 * Persistent settings record for the file explorer action, stored by ORMLite in the
 * myfileexplorersetting table with id as primary key and gesture as a column, and exposed to the
 * framework through ActionSetting's getters and setters.
 */
package com.belmelia.plugin.myfileexplorer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * MyFileExplorer Action 配置。
 */
@DatabaseTable(tableName = "myfileexplorersetting")
public class MyFileExplorerSetting implements ActionSetting {

	private static final long serialVersionUID = -5526999938242936404L;
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	/**
	 * ORMLite needs this no-argument constructor to build instances when loading rows.
	 */
	public MyFileExplorerSetting() {
	}

	public MyFileExplorerSetting(final String id, final String gesture) {
		super();
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(final String g) {
		this.gesture = g;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

}
