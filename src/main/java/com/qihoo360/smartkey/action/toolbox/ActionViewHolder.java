/*
 * Caches the three views of one action list row.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.widget.ImageView;
import android.widget.TextView;

class ActionViewHolder {
	ImageView icon;
	TextView label;
	ImageView selectedIcon;
}
