/*
 * ActivityStarter that forwards to the toolbox activity, so results of panel requests such as code
 * 100 return to that activity.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Intent;

class ToolBoxActivityStarter implements ActivityStarter {
	final ToolBoxActivity activity;
	
	ToolBoxActivityStarter(ToolBoxActivity activity){
		this.activity = activity;
	}
	
	
	
	@Override
	public void startForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
	

}
