/*
 * A long press opens the item menu unless a menu is already showing. It always consumes the event,
 * so no click follows it.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	final ToolBoxPanel panel;
	
	ItemLongClickListener(ToolBoxPanel panel){
		this.panel = panel;
	}
	

	/**
	 * 列表控件中按钮长按的点击事件
	 */
	@Override
	public boolean onLongClick(View v) {
		//弹出对话框，选择删除该项
		if(panel.actionDialog == null || !panel.actionDialog.isShowing()){
			ItemTag tag = (ItemTag) v.getTag();
			ToolBoxItem item = tag.item;
			panel.showItemMenu(item);
		}
		return true;
	}
	

}
