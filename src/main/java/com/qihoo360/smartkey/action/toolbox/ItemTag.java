/*
 * View tag that links a panel button to its item and slot index.
 */
package com.qihoo360.smartkey.action.toolbox;

class ItemTag {
	ToolBoxItem item;				// 菜单项
	int position;							// 按钮的位置索引
}
