/*
 * Maps one row of the ORMLite "gestures" table, keyed by its signature string, with an int ordinal
 * that defaults to 0 when only a signature is given.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 手势实体，用于抽象手势相关属性
 *
 */
@DatabaseTable(tableName = "gestures")
public class GestureEntity implements Serializable {

	private static final long serialVersionUID = -5424381916482824910L;

	/**
	 * Primary key; saving a second entity with the same signature targets the same row.
	 */
	@DatabaseField(id = true)
	private String signature;

	@DatabaseField
	private int ordinal;

	public GestureEntity() {

	}

	public GestureEntity(String signature) {
		this(signature, 0);
	}

	public GestureEntity(String signature, int ordinal) {
		this.signature = signature;
		this.ordinal = ordinal;
	}

	public String getSignature() {
		return signature;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public int getOrdinal() {
		return ordinal;
	}
	
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	
}
