/*
 * ORMLite-persisted settings for the search action, one row per id in the searchsetting table,
 * holding the gesture the action is bound to.
 */
package com.belmelia.plugin.search;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "searchsetting")
public class SearchSetting implements ActionSetting {

	private static final long serialVersionUID = 4551861063254056560L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * No-arg constructor that ORMLite uses when it loads rows.
	 */
	public SearchSetting() {
	}

	public SearchSetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

}
