/*
 * ORMLite row that maps a gesture signature to the id of its bound action.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The action bound to a gesture: the row's id is the gesture signature, actionId the id of an
 * ActionEntity (empty while nothing is bound).
 */
@DatabaseTable(tableName = "gestureactions")
public class ActionBinding implements Serializable {

	private static final long serialVersionUID = 4176398212693741320L;

	/**
	 * Primary key, so a gesture has at most one binding and createOrUpdate replaces it.
	 */
	@DatabaseField(id = true)
	private String gesture;

	@DatabaseField
	private String actionId;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public ActionBinding() {

	}

	public ActionBinding(String gesture, String actionId) {
		this.gesture = gesture;
		this.actionId = actionId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
