/*
 * Lets the user choose an action and returns the choice to the caller in this activity's own
 * launch intent. A fixed static list of entries is filtered so that launcher entries appear only
 * when their package is installed, and the filtered list feeds the list adapter. A footer view and
 * each list item get their own click listeners. A result with request code 90 that names a package
 * and class is turned into a launcher selection and returned as RESULT_OK. The cancel area only
 * closes the screen.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.util.NetworkUtil;

import com.qihoo360.smartkey.R;

import java.util.ArrayList;

public class ToolBoxSelectActionActivity extends Activity implements View.OnClickListener {

	/**
	 * Each entry holds an action class name and, for launcher entries, the package and activity
	 * class to launch. Non-launcher entries carry null for both.
	 */
	private static final ArrayList<ActionEntry> ACTIONS;
	
	static {
		ACTIONS = new ArrayList<ActionEntry>();
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.capture.CaptureAction",null,null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.boost.BoostAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.flash.FlashAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.screenlock.ScreenLockAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.home.HomeAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.camera.CameraAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.fakecall.FakeCallAction", null, null));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.sina.weibo", "com.sina.weibo.SplashActivity"));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity"));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.tencent.mobileqqi", "com.tencent.mobileqq.activity.SplashActivity"));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.tencent.qqlite", "com.tencent.qqlite.activity.SplashActivity"));
		ACTIONS.add(new ActionEntry("com.qihoo360.smartkey.action.launcher.LauncherAction", "com.renren.mobile.android", "com.renren.mobile.android..ui.WelcomeScreen"));
	}
	
	private LinearLayout cancelContainer;
	private ListView listView;
	private Context context;
	private View footerView;
	private ActionListAdapter adapter;
	String packageName;
	String className;

	/**
	 * Writes the entry's action, package and class into this activity's launch intent and returns
	 * that same intent. The caller therefore receives its original extras plus the selection. A
	 * null entry returns the intent unchanged.
	 */
	final Intent putSelectedAction(ActionEntry app) {
		Intent data = getIntent();
		if (app != null) {
			data.putExtra("EXTRA_SELECTED_ACTION", app.getAction());
			data.putExtra("EXTRA_SELECTED_COMPONENT", app.getPackageName());
			data.putExtra("EXTRA_SELECTED_CLASS_NAME", app.getClassName());
		}
		return data;
	}

	/**
	 * Same extras as putSelectedAction, but the action is fixed to the launcher action and the
	 * package and class come from the app picker's result.
	 */
	private Intent putLauncherSelection(String packageName,String className){
		Intent data = getIntent();
		data.putExtra("EXTRA_SELECTED_ACTION", "com.qihoo360.smartkey.action.launcher.LauncherAction");
		data.putExtra("EXTRA_SELECTED_COMPONENT", packageName);
		data.putExtra("EXTRA_SELECTED_CLASS_NAME", className);
		return data;
	}	
	
	/**
	 * Keeps the static order and reads the context field, so it must run after onCreate assigns
	 * context. Example: if none of the six launcher packages is installed, the list holds only the
	 * seven built-in actions.
	 */
	private ArrayList<ActionEntry> buildAvailableActions() {
		ArrayList<ActionEntry> availableActions = new ArrayList<ActionEntry>();
		for (int i = 0; i < ACTIONS.size(); i++) {
			ActionEntry action = ACTIONS.get(i);
			if ("com.qihoo360.smartkey.action.launcher.LauncherAction".equals(action.getAction())) {
				String entryPackageName = action.getPackageName();
				if (NetworkUtil.isPackageInstalled(context, entryPackageName)) {
					availableActions.add(action);
				}
			} else {
				availableActions.add(action);
			}
		}
		return availableActions;
	}

	@Override
	public void finish() {
		super.finish();
		// Closing plays this screen's exit animation resource instead of the default one.
		overridePendingTransition(0, 2130968581);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回应用选择的结果
		if (resultCode == RESULT_OK && requestCode == 90 && data != null
				&& data.hasExtra("EXTRA_SELECTED_COMPONENT")) {
			String selectedComponent = data.getStringExtra("EXTRA_SELECTED_COMPONENT");
			if (!TextUtils.isEmpty(selectedComponent)) {
				String selectedClassName = data.getStringExtra("EXTRA_SELECTED_CLASS_NAME");
				if (!TextUtils.isEmpty(selectedClassName)) {
					setResult(RESULT_OK, putLauncherSelection(selectedComponent, selectedClassName));
					finish();
				}else{
					finish();	
				}
			} else {
				finish();
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_action_cancel_container:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903118);
		// context must be set before buildAvailableActions runs further down, because the install
		// check reads it.
		context = ToolBoxSelectActionActivity.this;
		listView = (ListView) findViewById(R.id.smartkeyapp_list);
		packageName = getIntent().getStringExtra("EXTRA_SELECTED_PACKAGE");
		className = getIntent().getStringExtra("EXTRA_SELECTED_CLASS");
		cancelContainer = (LinearLayout) findViewById(R.id.select_action_cancel_container);
		// The footer is added before setAdapter, which older platform versions require for
		// ListView footers.
		footerView = View.inflate(this,2130903119,null);
		listView.addFooterView(footerView);
		adapter = new ActionListAdapter(this,context, buildAvailableActions());
		listView.setAdapter(adapter);
		footerView.setOnClickListener(new SelectOtherAppClickListener(this));
		cancelContainer.setOnClickListener(this);
		listView.setOnItemClickListener(new ActionItemClickListener(this));
	}
}
