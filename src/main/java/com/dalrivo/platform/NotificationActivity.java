/*
 * Opens the app from a notification. It stores tab index 1 and an optional start_anim flag,
 * launches HomeActivity or the launcher component in a fresh task, then finishes.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalrivo.framework.SmartKey;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean start = this.getIntent().getBooleanExtra("start_anim", false);
		Intent intent = new Intent();
		//清除已有任务栈
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		SharedPreferences sp = this.getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE);
		//设置当前选择导航栏的tab下标
		sp.edit().putInt("tab_index", 1).commit();
		if(start){
			sp.edit().putBoolean("start_anim", true).commit();
		}
		
		// The launch marker decides whether to start HomeActivity directly or go through the
		// launcher component.
		if(sp.contains("launch-once-v1.12")){
			intent.setComponent(new ComponentName(this,HomeActivity.class));
		} else{
			intent.setComponent(SmartKey.getLauncherComponent());
		}
		startActivity(intent);
		finish();
	}	
}
