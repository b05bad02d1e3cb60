/*
 * Maps one row of the ORMLite "actions" table, keyed by a string id, with a required name, a type
 * code, a root flag, a state code and an install time. The shorter constructors all chain down to
 * the five-argument one. Along the way they fill in defaults: built-in type, no root, the
 * uninstalled state, and Long.MAX_VALUE as install time.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 
 * 动作实体，用于抽象动作相关属性
 * 
 */
@DatabaseTable(tableName = "actions")
public class ActionEntity implements Serializable {

	/**
	 * Values for type; constructors that take no type fall back to TYPE_BUILTIN.
	 */
	public static final int TYPE_BUILTIN = 0;
	public static final int TYPE_3RDPARTY = 1;
	
	/**
	 * Values for state; setState accepts any int, so nothing here keeps state within these six
	 * codes.
	 */
	public static final int STATE_UNINSTALLED = 0;
	public static final int STATE_INSTALLING = 1;
	public static final int STATE_INSTALLED = 2;
	public static final int STATE_UNINSTALLING = 3;
	public static final int STATE_DOWNLOADING = 4;
	public static final int STATE_DOWNLOADED = 5;
	
	
	private static final long serialVersionUID = -7792366601670146460L;

	/**
	 * Primary key, so two entities with the same id map to one row.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField(canBeNull = false)
	private String name;
	
	@DatabaseField
	private int type;
	
	@DatabaseField
	private boolean needRoot;
	
	@DatabaseField
	private int state;
	
	@DatabaseField
	private long installTime;
	
	/**
	 * ORMLite builds rows through this constructor, which leaves installTime at 0, not
	 * Long.MAX_VALUE.
	 */
	public ActionEntity() {
		
	}
	
	public ActionEntity(String id, String name) {
		this(id, name, TYPE_BUILTIN);
	}

	public ActionEntity(String id, String name, int type) {
		this(id, name, type, false);
	}
	
	/**
	 * Sets needRoot without a type; type then defaults to TYPE_BUILTIN.
	 */
	public ActionEntity(String id, String name, boolean needRoot) {
		this(id, name, TYPE_BUILTIN, needRoot);
	}
	
	public ActionEntity(String id, String name, int type, boolean needRoot) {
		this(id, name, type, needRoot, STATE_UNINSTALLED);
	}
	
	public ActionEntity(String id, String name, int type, boolean needRoot, int state) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.needRoot = needRoot;
		this.state = state;
		// Starts at the largest long until setInstallTime stores a real value.
		this.installTime = Long.MAX_VALUE;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isNeedRoot() {
		return needRoot;
	}

	public void setNeedRoot(boolean needRoot) {
		this.needRoot = needRoot;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

}
