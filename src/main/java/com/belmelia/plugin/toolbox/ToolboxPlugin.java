/*
 * Hosts a ToolBox in edit mode as the toolbox action's settings page. onCreateView builds it for
 * the gesture and the id "gesture:actionId", lets it start activities through this fragment, and
 * starts it. The fragment's lifecycle then passes pause, destroy and activity results on to it.
 * Saving calls validate, which can throw to refuse the setting.
 */
package com.belmelia.plugin.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.InvalidActionSettingException;

/**
 * Settings page of the toolbox: its tools in edit mode. Tapping a slot picks a tool through
 * AppChooserActivity, a long press offers to remove it; the box is saved only with a tool in it.
 * The tools belong to the setting id "gesture:actionId" the page saves.
 */
public class ToolboxPlugin extends ActionRunner<ToolboxSetting> {
	private ToolBox toolBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_toolbox_access_panel, container, false);
		String gesture = getGestureSignature();
		toolBox = new ToolBox(getActivity(), gesture, gesture + ":" + getActionEntity().getId());
		toolBox.setContainer((ViewGroup) view.findViewById(R.id.tool_box_layout));
		toolBox.setMode(ToolBox.Mode.EDIT);
		toolBox.setListener(new ToolBox.ActivityLauncher() {
			@Override
			public void startForResult(Intent intent, int requestCode) {
				// Started from the fragment, so the fragment's onActivityResult receives the
				// result and hands it to the toolbox.
				ToolboxPlugin.this.startActivityForResult(intent, requestCode);
			}
		});
		toolBox.start();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		toolBox.dismissMenu();
	}

	@Override
	public void onDestroy() {
		toolBox.onStop();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		toolBox.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void fillSetting(ToolboxSetting setting) throws InvalidActionSettingException {
		// Nothing is written into setting here; an InvalidActionSettingException from validate
		// stops the save.
		toolBox.validate();
	}
}
