/*
 * Keeps the panel's flash button icon in step with the flashlight. State 0 shows the flash_close
 * drawable, state 1 shows the flash_open drawable, and any other state leaves the icon unchanged.
 * Nothing happens when the device has no flash or no flash view is set.
 */
package com.qihoo360.smartkey.action.toolbox;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.state.FlashlightEvent;
import com.dalrivo.framework.state.FlashlightListener;

class FlashStateListener implements FlashlightListener {

	final ToolBoxPanel panel;
	
	FlashStateListener(ToolBoxPanel panel){
		this.panel = panel;
	}
	
	@Override
	public void onStateChanged(FlashlightEvent event) {
		if(panel.hasFlash && panel.flashView != null){
			switch (event.getNewState()) {
			case 0:
				panel.flashView.setCompoundDrawablesWithIntrinsicBounds(null, panel.activity.getResources().getDrawable(R.drawable.toolbox_ic_flash_close), null, null);	
				break;

			case 1:
				panel.flashView.setCompoundDrawablesWithIntrinsicBounds(null, panel.activity.getResources().getDrawable(R.drawable.toolbox_ic_flash_open), null, null);	
				break;
				
			default:
				break;
			}
		}
	}
	

}
