/*
 * Serializable contract for a setting that carries an id and a gesture string.
 */
package com.dalrivo.framework.action;

import java.io.Serializable;

public interface ActionSetting extends Serializable {
	public String getId();
	
	public void setId(String id);
	
	public String getGesture();
	
	public void setGesture(String gesture);
	
}
