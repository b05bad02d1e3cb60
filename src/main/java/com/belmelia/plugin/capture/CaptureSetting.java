/*
 * Holds the id, gesture, camera id and focus switch value for a capture action, stored by ORMLite
 * in the capturesetting table with id as primary key. CaptureAction reads the camera id both to
 * open the device and to decide whether the current capture owner must release.
 */
package com.belmelia.plugin.capture;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Capture Settings
 */
@DatabaseTable(tableName = "capturesetting")
public class CaptureSetting implements ActionSetting {

	private static final long serialVersionUID = 5958172694922029921L;
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;
	/**
	 * Defaults to 0 whenever a constructor does not set it.
	 */
	@DatabaseField
	private int cameraId = 0;
	/**
	 * Int flag defaulting to 1; only the four-argument constructor or the setter changes it.
	 */
	@DatabaseField
	private int focusSwitchOn = 1;

	/**
	 * No-argument constructor that ORMLite uses to build instances from rows; fields keep their
	 * defaults until the row values are filled in.
	 */
	public CaptureSetting() {
	}

	public CaptureSetting(String id, String gesture, int cameraId,
			int focusSwitchOn) {
		super();
		
		this.id = id;
		this.gesture = gesture;
		this.cameraId = cameraId;
		this.focusSwitchOn = focusSwitchOn;
	}

	/**
	 * Leaves cameraId at 0 and focusSwitchOn at 1.
	 */
	public CaptureSetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
	}

	public CaptureSetting(String id, String gesture,  int cameraId) {
		this.id = id;
		this.gesture = gesture;
		this.cameraId = cameraId;
	}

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

	/**
	 * Return the camera id
	 * 
	 * @return the camera id
	 */
	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Set the camera id
	 * 
	 * @param cameraId
	 */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public int getFocusSwitchOn() {
		return focusSwitchOn;
	}

	public void setFocusSwitchOn(int focusSwitchOn) {
		this.focusSwitchOn = focusSwitchOn;
	}

	
}
