/*
 * Persists the ticket action's settings as an ORMLite row in table ticketsetting, keyed by the
 * string id and holding only the gesture; the library uses the no-argument constructor to build
 * rows it reads.
 */
package com.belmelia.plugin.ticket;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 车票动作设置实体类
 */
@DatabaseTable(tableName = "ticketsetting")
public class TicketSetting implements ActionSetting {

	private static final long serialVersionUID = 1896920200054089195L;

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	public TicketSetting() {
	}

	public TicketSetting(String id, String gesture) {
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
