/*
 * A small window that shows how long the current recording has run. It draws once on creation and
 * posts message 1 to its DurationHandler one second later. refreshDuration lets code outside
 * redraw the text. The stop button and the back key both send message 2 to RecordManager's
 * handler. The window finishes itself when RecordManager reports the recording finished, and it
 * listens for system-dialog close broadcasts through CloseDialogsReceiver.
 */
package com.qihoo360.smartkey.record;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.smartkey.R;

import unnamed.RecordStateListener;
import unnamed.DurationHandler;
import unnamed.CloseDialogsReceiver;
import unnamed.RecordManager;
import unnamed.RecordInfo;

/**
 * 显示当前录音时长的窗口
 */

public class RecordDurationActivity extends Activity implements View.OnClickListener, RecordStateListener{
	TextView durationText;
	CloseDialogsReceiver closeReceiver;
	
	private Handler handler = new DurationHandler(this);
	
	/**
	 * Static bridge to the private updateDuration for callers outside this class.
	 */
	public static void refreshDuration(RecordDurationActivity activity){
		activity.updateDuration();
	}
	
	private void updateDuration(){
		RecordInfo session = RecordManager.getCurrentRecord();
		// With no current recording the text keeps its previous value.
		if(session != null){
			// The difference only makes sense if startTime was taken from the same elapsedRealtime
			// clock. For example, 3,725,000 ms gives second 5, minute 2 and hour 1, shown as
			// 01:02:05. Hours are not wrapped, so they can grow past two digits.
			long duration = SystemClock.elapsedRealtime() - session.startTime;
			
			long second = duration/1000%60;
			long minute = duration/1000/60%60;
			long hour = duration/1000/60/60;
			
			durationText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
		}
	}

	@Override
	public void onRecordFinished() {
		finish();
	}

	@Override
	public void onClick(View v) {
		RecordManager.getHandler().sendEmptyMessage(2);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_record);
		
		durationText = (TextView)findViewById(R.id.tv_record_duration);
		updateDuration();
		handler.sendEmptyMessageDelayed(1, 1000);
		
		
		findViewById(R.id.iv_btn_stop).setOnClickListener(this);
		
		//Get the Home button event
		closeReceiver = new CloseDialogsReceiver(this);
		registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		RecordManager.addListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both calls share one try, so if removeListener throws, the receiver stays registered;
		// any exception is swallowed.
		try{
			RecordManager.removeListener(this);
			unregisterReceiver(closeReceiver);
		}catch(Exception ignored){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and, unlike the stop button, does not call finish; the window stays
			// until onRecordFinished runs.
			RecordManager.getHandler().sendEmptyMessage(2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
