package com.belmelia.plugin.toolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalrivo.framework.plugin.BaseDialog;

import java.lang.reflect.Method;

public class ToolboxShowFragment extends BaseDialog {

	public static final String EXTRA_GESTURE_SIGNATURE = "gesture_signature";

	public static final String EXTRA_ACTION_SETTING_ID = "action_setting_id";

	public static final String TOOLBOX_RECEIVER = "toolbox_receiver";

	private String gestureSignature;

	private ToolBox toolBox;

	private FinishReceiver finishReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_toolbox_access_panel, null);

		final Activity activity = getActivity();
		gestureSignature = activity.getIntent().getStringExtra(EXTRA_GESTURE_SIGNATURE);

		String parentId = activity.getIntent().getStringExtra(EXTRA_ACTION_SETTING_ID);
		finishReceiver = new FinishReceiver();
		getActivity().registerReceiver(finishReceiver, new IntentFilter(TOOLBOX_RECEIVER));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		toolBox = new ToolBox(activity, gestureSignature, parentId);
		toolBox.setContainer((ViewGroup) view.findViewById(R.id.tool_box_layout));
		toolBox.setMode(ToolBox.Mode.ACTION);
		toolBox.setListener(new ToolBox.ActivityLauncher() {
			@Override
			public void startForResult(Intent intent, int requestCode) {
				ToolboxShowFragment.this.startActivityForResult(intent, requestCode);
			}
		});
		toolBox.start();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		toolBox.dismissMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		collapseStatusBar(getActivity());
		toolBox.onResume();
	}

	@Override
	public void onDestroy() {
		toolBox.onStop();
		super.onDestroy();
		getActivity().unregisterReceiver(finishReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		toolBox.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager;
			Method collapse;

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				statusBarManager = context.getSystemService("statusbar");
				collapse = statusBarManager.getClass().getMethod("collapse");

			} else {
				statusBarManager = context.getSystemService("statusbar");
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}

			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String newGesture = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
			if (TOOLBOX_RECEIVER.equals(action) && newGesture != null && newGesture.equals(gestureSignature)) {
				getActivity().finish();
			}
		}

	}
}
