/*
 * Opens the other-app chooser from the picker with request code 90 and a fade-in transition. The
 * result arrives in the picker activity's onActivityResult.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Intent;
import android.view.View;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.SelectOtherAppActivity;

class SelectOtherAppClickListener implements View.OnClickListener {
	final ToolBoxSelectActionActivity activity;

	SelectOtherAppClickListener(ToolBoxSelectActionActivity activity){
		this.activity = activity;
	}


	@Override
	public void onClick(View view) {
		Intent i = new Intent(activity, SelectOtherAppActivity.class);
		activity.startActivityForResult(i, 90);
		activity.overridePendingTransition(R.anim.fade_in, 0);
	}

}
