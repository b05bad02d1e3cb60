/*
 * Opens the action picker for the tapped slot and passes it the slot position and the panel's
 * gesture. Request code 100 is the one ToolBoxPanel.onActivityResult accepts before saving the
 * choice into that slot.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Intent;
import android.view.View;

import com.qihoo360.smartkey.R;

class AddActionClickListener implements View.OnClickListener {
	final ToolBoxPanel panel;
	
	AddActionClickListener(ToolBoxPanel panel){
		this.panel = panel;
	}
	
	@Override
	public void onClick(View v) {
		ItemTag tag = (ItemTag) v.getTag();

		Intent i = new Intent(panel.activity, ToolBoxSelectActionActivity.class);
		i.putExtra("position", tag.position);
		i.putExtra("gesture", panel.gesture);
		panel.starter.startForResult(i, 100);
		panel.activity.overridePendingTransition(R.anim.fade_in, 0);
	}
}
