/*
 * Settings page for the capture action: fillSetting reads the two controls that onCreateView
 * found. It therefore depends on the view having been created first.
 */
package com.belmelia.plugin.capture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The capture settings page: the camera that takes the photo (0 back, 1 front) and whether it
 * focuses before the shot.
 */
public class CaptureActionRunner extends ActionRunner<CaptureSetting> {
	private RadioGroup camera;
	private CheckBox focus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_capture_setting, container, false);
		camera = (RadioGroup) view.findViewById(R.id.action_capture_setting_camera);
		focus = (CheckBox) view.findViewById(R.id.action_capture_setting_focus);
		return view;
	}

	@Override
	protected void fillSetting(CaptureSetting setting) {
		// Any selection other than the front radio button, including none, stores camera 0.
		setting.setCameraId(camera.getCheckedRadioButtonId() == R.id.action_capture_setting_camera_front ? 1 : 0);
		// The focus switch is stored as an int, 1 for checked and 0 for not, rather than as a
		// boolean.
		setting.setFocusSwitchOn(focus.isChecked() ? 1 : 0);
	}
}
