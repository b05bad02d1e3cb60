/*
 * ORMLite row of one setting keyed by id; the class declares no constructor or accessors, leaving
 * its fields to ORMLite's field mapping.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A named setting value.
 */
@DatabaseTable(tableName = "settings")
public class SettingEntity implements Serializable {

	private static final long serialVersionUID = -2748911315420735268L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String value;
}
