/*
 * Holds the persisted home-action setting as a row in the ORMLite table homesetting, keyed by id
 * and storing the gesture name bound to the action.
 */
package com.belmelia.plugin.home;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "homesetting")
public class HomeSetting implements ActionSetting
{

	private static final long serialVersionUID = 8371490677729368301L;
	
	/**
	 * id is the table's primary key.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture; // 手势名称

	/**
	 * ORMLite needs this no-argument constructor to build objects when it reads rows.
	 */
	public HomeSetting()
	{
	}
	public HomeSetting(String id, String gesture)
	{
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getGesture()
	{
		return gesture;
	}

	@Override
	public void setGesture(String gesture)
	{
		this.gesture = gesture;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public void setId(String id)
	{
		this.id = id;
	}


}
