/*
 * Abstract dialog activity shown over the lock screen while a headset is being identified.
 * onCreate compares the device with a stored incompatible-hardware list and redirects to an alert
 * on a match. onResume reads microphone, state and name from the intent, marks SmartKey as
 * resolving and resets detection. A started gesture counts as success and disables detection.
 * Home, back or screen-off go through finishResolve, which shows HeadsetErrorDialog when state is
 * non-zero but microphone is 0. Receivers are paired: screen-off in onCreate and onDestroy, home
 * and state in onStart and onStop.
 */
package com.dalrivo.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureListener;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.detection.DetectionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * smartkey解析对话框
 * 
 */
public abstract class HeadsetResolveActivity extends AbstractDialog implements GestureListener {

	private static final Logger LOG = LoggerFactory.getLogger(HeadsetResolveActivity.class);

	private int microphone, state;

	/**
	 * Set back to true on each onResume and set to false under a lock in completeResolve. Once it
	 * is false, updateDetection stops resetting detection.
	 */
	private boolean active = true;

	private String name;

	/** home 广播接受者 */
	private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra("reason");
				// A home press reaches apps as this broadcast with reason homekey, not as a key
				// event, so this receiver is what ends resolving on home.
				if ("homekey".equals(reason)) { // 监听到本地home键
					finishResolve();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, and home if it is delivered, are consumed and treated as leaving without a result,
		// so the default back handling never runs.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME: // home键
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			finishResolve();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			HeadsetResolveActivity.this.finishResolve();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// 锁屏时显示并点亮屏幕
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		//如果当前机型兼容性不好，则提示用户更换合适机型重新打开
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		DaoProvider appContext = (DaoProvider) getApplicationContext();
		Repository<ConfigurationEntity> configStore = appContext.getRepository(ConfigurationEntity.class);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("key", "incompat_hardware");
		// Only the first configuration row with key incompat_hardware is read. Its value is parsed
		// as a JSON array of objects holding brand, model and manufacturer.
		List<ConfigurationEntity> list = configStore.queryByFields(map);
		if(list != null && !list.isEmpty()){
			ConfigurationEntity configurationEntity = list.get(0);
			String value = configurationEntity.value;
			try {
				JSONArray jsonArray = new JSONArray(value);
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.has("brand") && jsonObject.has("model") && jsonObject.has("manufacturer")){
						String brandJson = jsonObject.getString("brand");
						String modelJson = jsonObject.getString("model");
						String manufacturerJson = jsonObject.getString("manufacturer");
						// All three fields must match case-insensitively. Entries lacking any of
						// the three keys are skipped by the has check above.
						if(brand.equalsIgnoreCase(brandJson) && model.equalsIgnoreCase(modelJson)
													&& manufacturer.equalsIgnoreCase(manufacturerJson)){
							Intent alertIntent = new Intent("com.dalrivo.intent.action.ALERT");
							alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							alertIntent.putExtra("fragment",IncompatibleHardwareDialog.class);
							startActivity(alertIntent);
							// onCreate continues after finish, so the screen-off receiver below is
							// still registered and onDestroy still has one to unregister.
							finish();
						}
					}
				}
			} catch (JSONException e) {
				LOG.warn(e);
			}
		}
		overridePendingTransition(R.anim.activity_in_from_top, 0);
		IntentFilter screenOffFilter = new IntentFilter();
		screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenOffFilter.addCategory(Intent.CATEGORY_DEFAULT);

		registerReceiver(screenOffReceiver, screenOffFilter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册home键监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(homeReceiver, intentFilter);

		// 注册停止状态变更广播
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
		registerReceiver(stateReceiver, stateFilter);

		GestureRecognizer.getInstance().addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets detection again on pause while resolving is still active.
		updateDetection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 取得smatkey停止时 对应的耳机 状态等
		active = true;
		SmartKey.setResolving(true);
		Intent intent = getIntent();
		microphone = intent.getIntExtra("microphone", 0);
		state = intent.getIntExtra("state", 0);
		name = intent.getStringExtra("name");

		updateDetection();
		
		final PackageManager pm = getPackageManager();
		final Intent query = new Intent("com.dalrivo.intent.action.HEADSET_RESOLVE");
		final List<ResolveInfo> resolvers = pm.queryIntentActivities(query, 0);
		// When more than one activity answers HEADSET_RESOLVE, this one ends at once through
		// finishResolve instead of waiting for a gesture.
		if (resolvers.size() > 1) {
			SmartKey.setResolving(true);
			finishResolve();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销广播接受者
		unregisterReceiver(homeReceiver);
		unregisterReceiver(stateReceiver);
		GestureRecognizer.getInstance().removeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除智能识别 临时数据
		name = null;
		state = 0;
		microphone = 0;
		unregisterReceiver(screenOffReceiver);
	}

	@Override
	public void onGestureStarted(Gesture gesture) {
		completeResolve();
	}

	@Override
	public void onGestureEnded(Gesture gesture) {
	}

	/**
	 * 识别成功后
	 */
	protected void completeResolve() {
		// 拔出不再需要识别
		synchronized (this) {
			active = false;
		}
		// smartkey没有运行时，智能识别无效
		SmartKey.setResolving(false);
		// 不识别
		for (int i = 3; i > 0; i--) {
			DetectionController.disableDetection(microphone);
		}
		// finish
		finish();
	}

	/**
	 * 识别失败 退出
	 */
	protected void finishResolve() {
		updateDetection();
		// 检查智能识别结果
		if (state != 0 && microphone == 0) {
			// 识别错误
			super.finish();
			final Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("name", name);
			intent.putExtra("state", state);
			intent.putExtra("microphone", microphone);
			intent.putExtra("fragment", HeadsetErrorDialog.class);
			startActivity(intent);
			return;
		}
		// 智能识别正确
		finish();
	}

	/** 私有帮助方法：识别状态 */
	private void updateDetection() {
		// Resets only when a name was supplied, resolving is still active, and state is non-zero,
		// calling resetDetection three times for the microphone.
		if (name != null && active && state != 0) {
			for (int i = 3; i > 0; i--) {
				DetectionController.resetDetection(microphone);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_out_to_top);
	}
	/** 停止监听 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 停止状态变更广播
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("state")
					&& !extras.getBoolean("state")) {
				// An explicit false state ends the dialog without showing the error alert.
				HeadsetResolveActivity.this.finish();
			}
		}
	};
}
