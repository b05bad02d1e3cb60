/*
 * Setting stored by ORMLite for notification actions. Besides id and gesture, it keeps a parent
 * id, a package name, a class name and an intent action. The constructors form a chain in which
 * each one sets one more field in that fixed order, and any field not passed stays null in the
 * row.
 */
package com.belmelia.plugin.notification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "notificationsetting")
public class NotificationSetting implements ActionSetting
{
	private static final long serialVersionUID = 4630561331228214470L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * None of these extra columns is marked id or required, so a row built with a shorter
	 * constructor is stored with nulls in them.
	 */
	@DatabaseField
	private String parentId;

	@DatabaseField
	private String packageName;

	@DatabaseField
	private String className;

	@DatabaseField
	private String action;

	/**
	 * Empty constructor that ORMLite needs in order to create instances when reading from the
	 * table.
	 */
	public NotificationSetting()
	{
	}

	public NotificationSetting(String id, String gesture)
	{
		this.id = id;
		this.gesture = gesture;
	}

	public NotificationSetting(String id, String gesture, String parentId)
	{
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
	}

	/**
	 * The parnetId argument is stored in parentId; className and action stay null.
	 */
	public NotificationSetting(String id, String gesture, String parnetId, String packageName)
	{
		this.id = id;
		this.gesture = gesture;
		this.parentId = parnetId;
		this.packageName = packageName;
	}

	public NotificationSetting(String id, String gesture, String parnetId, String packageName, String className)
	{
		this.id = id;
		this.gesture = gesture;
		this.parentId = parnetId;
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * The only constructor that fills every column. Passing null for action here gives the same
	 * state as the five-argument form.
	 */
	public NotificationSetting(String id, String gesture, String parnetId, String packageName, String className,
			String action)
	{
		this.id = id;
		this.gesture = gesture;
		this.parentId = parnetId;
		this.packageName = packageName;
		this.className = className;
		this.action = action;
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

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}
}
