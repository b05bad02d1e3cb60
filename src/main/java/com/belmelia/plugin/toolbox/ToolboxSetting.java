/*
 * Persists one toolbox entry as an ORMLite row in table toolboxsetting: a string id, the id of the
 * parent toolbox action, a gesture signature, and the tool's package, class and action name.
 * ToolBox groups rows by parentId, matches reused tools by package and class, and uses the action
 * name to pick the descriptor for title and icon.
 */
package com.belmelia.plugin.toolbox;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 工具箱动作设置实体类
 */
@DatabaseTable(tableName = "toolboxsetting")
public class ToolboxSetting implements ActionSetting {
 
	private static final long serialVersionUID = -412389498387849082L;

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String parentId;
	@DatabaseField
	private String gesture;
	@DatabaseField
	private String packageName;
	@DatabaseField
	private String className;
	@DatabaseField
	private String action;

	public ToolboxSetting() {
	}

	/**
	 * The shorter constructors leave the remaining fields null; loadTools skips rows whose action
	 * is null.
	 */
	public ToolboxSetting(String id, String parnetId, String gesture) {
		this.id = id;
		this.parentId = parnetId;
		this.gesture = gesture;
	}
	
	public ToolboxSetting(String id, String parnetId, String gesture,String packageName) {
		this.id = id;
		this.parentId = parnetId;
		this.gesture = gesture;
		this.packageName = packageName;
	}
	
	public ToolboxSetting(String id, String parnetId,String gesture,String packageName,String className) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parnetId;
		this.packageName = packageName;
		this.className = className;
	}
	
	/**
	 * The parent id comes second and the action name last, after the class name; seedDefaults
	 * passes the action class name as both className and action.
	 */
	public ToolboxSetting(String id, String parentId,String gesture,String packageName,String className,String action) {
		this.id = id;
		this.gesture = gesture;
		this.action = action;
		this.parentId = parentId;
		this.className = className;
		this.packageName = packageName;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
