/*
 * Handles a tap in the action picker list: the activity packs the tapped entry into the result
 * intent, the result is reported as RESULT_OK, and the picker closes.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class ActionItemClickListener implements AdapterView.OnItemClickListener {
	
	final ToolBoxSelectActionActivity activity;
	
	ActionItemClickListener(ToolBoxSelectActionActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActionEntry entry = (ActionEntry) parent.getItemAtPosition(position);		
		activity.setResult(Activity.RESULT_OK,activity.putSelectedAction(entry));
		activity.finish();
	}
}
