/*
 * ORMLite row holding one configuration text under its key.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A configuration text stored under its key, e.g. "incompat_hardware" holding a JSON array.
 */
@DatabaseTable(tableName = "configurations")
public class ConfigurationEntity implements Serializable {

	private static final long serialVersionUID = 6311264780934455418L;

	@DatabaseField(id = true)
	private String key;

	/**
	 * Public as well as settable, so value is read from the field itself; the class declares no
	 * getter.
	 */
	@DatabaseField
	public String value;

	/**
	 * No-argument constructor that ORMLite uses to build rows.
	 */
	public ConfigurationEntity() {

	}

	public ConfigurationEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
