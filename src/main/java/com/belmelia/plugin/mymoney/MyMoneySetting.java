/*
 * Setting row stored by ORMLite for the money action, holding only the primary-key id and the
 * gesture string. The framework reads and writes both through the ActionSetting accessors.
 */
package com.belmelia.plugin.mymoney;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "mymoneysetting")
public class MyMoneySetting implements ActionSetting
{
	private static final long serialVersionUID = 2983674623396851168L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * Empty constructor kept so ORMLite can create instances reflectively when reading rows.
	 */
	public MyMoneySetting()
	{
	}

	public MyMoneySetting(String id, String gesture)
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
