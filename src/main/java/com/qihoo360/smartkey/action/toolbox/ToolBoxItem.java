/*
 * Represents one configured panel button, built from a stored setting, its action entity and, for
 * type 1 actions, a launcher setting. The icon and label are resolved on first use and cached. The
 * icon is sized to the panel's icon size, which initIconSize sets from the add-button drawable
 * before any buttons are drawn.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.entity.ActionEntity;

import common.util.NetworkUtil;

public class ToolBoxItem {
	
	private String 	label;										// label文本						
	private Drawable icon; 									// 图标
	private ActionEntity actionInfo;				// actionEntity实体
	/**
	 * Used only for type 1 actions. It names the app package and class whose icon and label
	 * replace the action's own.
	 */
	private LauncherSetting launcherInfo;
	private ToolBoxSetting record;				// 工具箱的配置
	
	/**
	 * Supplies the activity used for resources and the icon dimensions used for bounds.
	 */
	final ToolBoxPanel panel;
	
	public ToolBoxItem(ToolBoxPanel panel, ToolBoxSetting record, ActionEntity actionInfo, LauncherSetting launcherInfo){
		this.panel = panel;
		this.actionInfo = actionInfo; 
		this.launcherInfo = launcherInfo;
		this.record = record;
	}
	
	
	/**
	 * For a type 1 item whose launcher package cannot be found, the icon is the default activity
	 * icon. A type 1 item with no launcher package keeps the action's icon. Bounds are set to
	 * panel.iconWidth by panel.iconHeight because the panel draws with setCompoundDrawables, which
	 * relies on a drawable's own bounds.
	 */
	public Drawable getIcon(){
		if(icon != null) 
			return icon;
		
		Resources resources 	= 	this.panel.activity.getResources();
		
		if(actionInfo == null){//用户查找不到这个action，显示???图标，点击后无效，允许用户删除
			icon = resources.getDrawable(R.drawable.ic_launcher);
		} else {
			icon = resources.getDrawable(BaseAction.getActiveIconId(actionInfo.getName()));
			if(actionInfo.getType() == 1){
				if (launcherInfo == null || TextUtils.isEmpty(launcherInfo.getPackageName())) {
					// Bounds are set here as well because this branch returns before the common
					// setBounds below.
					icon.setBounds(0, 0, panel.iconWidth, panel.iconHeight);
					return icon;
				}
				
				try {
					icon = NetworkUtil.getAppIcon(this.panel.activity, launcherInfo.getPackageName(), launcherInfo.getClassName());
				} catch (PackageManager.NameNotFoundException e) {
					icon = this.panel.activity.getPackageManager().getDefaultActivityIcon();
				}
			}
		}
		
		icon.setBounds(0, 0, panel.iconWidth, panel.iconHeight);
		return icon;
	}

	/**
	 * Mirrors getIcon. A missing app yields the deleted-app string, and that string is cached
	 * until the item is rebuilt on refresh.
	 */
	public String getLabel(){
		if(label != null) return label;
		
		Resources resources = 	this.panel.activity.getResources();
		
		if(actionInfo == null){//用户查找不到这个action，显示移除标签，点击后无效，允许用户删除
			label = this.panel.activity.getString(R.string.empty_action_entry);
		} else {
			label = resources.getString(BaseAction.getLabelId(actionInfo.getName()));
			if(actionInfo.getType() == 1){
				//用于显示应用的名字，如果用户删除了该应用，则显示“已删除”
				if (launcherInfo == null || TextUtils.isEmpty(launcherInfo.getPackageName())) 
					return label;
				try {
					label = NetworkUtil.getAppLabel(this.panel.activity, launcherInfo.getPackageName(), launcherInfo.getClassName());
				} catch (PackageManager.NameNotFoundException e) {
					label = this.panel.activity.getString(R.string.deleted_app);
				}
			}
		}
		return label;
	}


	public ActionEntity getActionInfo() {
		return actionInfo;
	}


	public LauncherSetting getLauncherInfo() {
		return launcherInfo;
	}


	public ToolBoxSetting getRecord() {
		return record;
	}


}
