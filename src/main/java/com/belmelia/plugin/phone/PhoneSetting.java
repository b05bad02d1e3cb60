/*
 * Setting stored by ORMLite for the phone action: id as primary key, a gesture, and an optional
 * phone number. PhoneAction.run() reads the number to choose between dialing and calling.
 */
package com.belmelia.plugin.phone;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "phonesetting")
public class PhoneSetting implements ActionSetting
{
	private static final long serialVersionUID = 5683541484274556368L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * The two-argument constructor leaves this null. A null or empty value makes PhoneAction open
	 * the dialer instead of placing a call.
	 */
	@DatabaseField(canBeNull = true)
	private String phoneNumber;

	public PhoneSetting()
	{
	}

	public PhoneSetting(String id, String gesture)
	{
		this.id = id;
		this.gesture = gesture;
	}

	public PhoneSetting(String id, String gesture, String phoneNumber)
	{
		this.id = id;
		this.gesture = gesture;
		this.phoneNumber = phoneNumber;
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

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

}
