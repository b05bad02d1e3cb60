/*
 * Persistent settings record for the "more" action, stored by ORMLite in the moresetting table
 * with id as primary key and gesture and tag as plain columns; the framework reads id and gesture
 * through the ActionSetting interface.
 */
package com.belmelia.plugin.more;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 更多
 */
@DatabaseTable(tableName = "moresetting")
public class MoreSetting implements ActionSetting {

	private static final long serialVersionUID = -4029317653797077328L;
	/**
	 * As the ORMLite primary key, two settings sharing an id map to the same row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;
	@DatabaseField
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * ORMLite needs this no-argument constructor to build instances when reading rows.
	 */
	public MoreSetting() {
	}

	/**
	 * This constructor leaves tag null.
	 */
	public MoreSetting(final String id, final String gesture) {
		super();
		this.id = id;
		this.gesture = gesture;
	}

	public MoreSetting(final String id, final String gesture,
			final String tag) {
		super();
		this.id = id;
		this.gesture = gesture;
		this.tag = tag;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(final String gesture) {
		this.gesture = gesture;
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
