/*
 * Panel modes; updateButtons picks click handlers from these.
 */
package com.qihoo360.smartkey.action.toolbox;

/**
 * 
 * 工具箱列表的模式
 *
 */
public enum ToolBoxMode {
	ACTION,
	EDIT,
	FULL
}
