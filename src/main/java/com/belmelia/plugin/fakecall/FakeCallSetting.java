/*
 * A persisted ActionSetting for the fake call: four string columns, with id as the primary key. It
 * is Serializable so it can ride in an intent extra.
 */
package com.belmelia.plugin.fakecall;

import com.dalrivo.framework.action.ActionSetting;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The caller a fake-call gesture shows: the contact name and phone number on the ringing and
 * answer screens. Stored in table fakecallsetting under "gesture:actionId"; it travels to the
 * service and screens in the "setting" extra.
 */
@DatabaseTable(tableName = "fakecallsetting")
public class FakeCallSetting implements ActionSetting {

	/**
	 * Fixed so that serialized copies in an intent still match if the class's fields change.
	 */
	private static final long serialVersionUID = -3320964163151302791L;

	/**
	 * Being the primary key, saving a setting with an existing id replaces that row instead of
	 * adding one.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;
	@DatabaseField
	private String contactName;
	@DatabaseField
	private String phoneNumber;

	@Override
	public String getId() {
		return id;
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

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
