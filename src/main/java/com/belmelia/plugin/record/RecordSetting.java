/*
 * Maps to the ORMLite table recordsetting, storing one gesture string under each setting id, and
 * the id is the primary key. ORMLite uses the no-argument constructor when it builds objects from
 * rows.
 */
package com.belmelia.plugin.record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="recordsetting")
public class RecordSetting implements ActionSetting {

	private static final long serialVersionUID = 5683541484274556368L;
	@DatabaseField(id=true)
	private String id;
	@DatabaseField
	private String gesture;
	public RecordSetting()
	{
		
	}
	public RecordSetting(String id,String gesture){
		this.id=id;
		this.gesture=gesture;
	}
	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture=gesture;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id=id;
	}

	
}
