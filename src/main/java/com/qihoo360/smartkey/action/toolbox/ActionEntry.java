/*
 * Describes one choosable action in the picker list and resolves its icon and label on first use,
 * caching each. A null action shows a placeholder icon and the empty-entry label. The launcher
 * action with a package name shows the target app's own icon and name instead. When the package
 * cannot be found, it falls back to the default activity icon or the deleted-app label.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.action.BaseAction;

import common.util.NetworkUtil;

class ActionEntry {
	private String action;
	private String label;
	private Drawable icon;
	private String packageName;
	private String className;
	
	public ActionEntry(String action, String packageName, String className){
		this.action = action;
		this.packageName = packageName;
		this.className = className;
	}
	
	/**
	 * The cached icon is returned on every later call, so a change to the app's icon after the
	 * first call is not seen by this entry.
	 */
	public Drawable getIcon(Context context) {
		if (icon != null)
			return icon;
		Resources resources = context.getResources();
		if (action == null) {
			icon = resources.getDrawable(R.drawable.ic_launcher);
		} else {
			icon = resources.getDrawable(BaseAction.getActiveIconId(action));
			// The action's base icon is loaded first so that non-launcher actions, and launcher
			// entries without a package, keep it.
			if ("com.qihoo360.smartkey.action.launcher.LauncherAction".equals(action) && !TextUtils.isEmpty(packageName)) {
				try {
					icon = NetworkUtil.getAppIcon(context, packageName, className);
				} catch (PackageManager.NameNotFoundException e) {
					icon = context.getPackageManager().getDefaultActivityIcon();
				}
			}
		}
		return icon;
	}

	public String getAction() {
		return action;
	}

	public String getPackageName() {
		return packageName;
	}


	/**
	 * Follows the same resolution order as getIcon, and the result is cached even when it is the
	 * deleted-app text.
	 */
	public String getLabel(Context context) {
		if (label != null)
			return label;
		Resources resources = context.getResources();
		if (action == null) {
			label = context.getString(R.string.empty_action_entry);
		} else {
			label = resources.getString(BaseAction.getLabelId(action));
			if ("com.qihoo360.smartkey.action.launcher.LauncherAction".equals(action) && !TextUtils.isEmpty(packageName)) {
				try {
					label = NetworkUtil.getAppLabel(context, packageName, className);
				} catch (PackageManager.NameNotFoundException e) {
					label = context.getString(R.string.deleted_app);
				}
			}
		}
		return label;
	}

	public String getClassName() {
		return className;
	}

}
