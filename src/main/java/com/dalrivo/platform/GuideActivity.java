/*
 * Base class for guide screens. On creation it refreshes the online configuration and, if the
 * app_download_url parameter is non-empty, stores it in HomeActivity's preferences.
 * startMainActivity sets a launch flag in package-named preferences, opens MainActivity with a
 * slide-in animation, and finishes the guide.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 引导业务的基类
 * */
public abstract class GuideActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences umsp = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
		MobclickAgent.updateOnlineConfig(this);
		String downloadAppUrl = MobclickAgent.getConfigParams(this, "app_download_url");
		if(downloadAppUrl != null && !"".equals(downloadAppUrl))
			umsp.edit().putString("app_download_url", downloadAppUrl).commit();
	}

	public void startMainActivity() {
		String pkg = getPackageName();
		SharedPreferences sp = getSharedPreferences(pkg, Context.MODE_PRIVATE);
		sp.edit().putBoolean("launch-once-v1.12", true).commit();
		startActivity(new Intent(this, MainActivity.class));
		GuideActivity.this.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		finish();
	}
	
}
