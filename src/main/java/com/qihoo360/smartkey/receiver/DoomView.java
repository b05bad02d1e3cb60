/*
 * A view whose key listener takes headset-hook and play/pause presses and hands them to
 * MessageHub. It does so only while MrTService reports it is running, key interception is enabled
 * in App and the quick-select mode is 4. Every other key, or any key when a condition fails, is
 * left to normal handling.
 */
package com.qihoo360.smartkey.receiver;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo360.smartkey.App;
import com.qihoo360.smartkey.service.MrTService;

import unnamed.Logger;
import unnamed.MessageHub;
import unnamed.QuickSelectSettings;

/**
 * View that receives media button key events through its key listener.
 */
public class DoomView extends View implements View.OnKeyListener{
	
	public DoomView(Context context) {
		super(context);
	}
	
	
	private static DoomView instance = null;
	
	public static synchronized void register(Context context){
	}
	
	public static synchronized void unregister(Context context){
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger.d("tangwei", "DoomView got KeyEvent=%s", event);
		
		if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK 
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) 
				&& MrTService.isServiceRunning
				&& App.keyInterceptEnabled
				&& QuickSelectSettings.getModeSelect() == 4 
				) {
			MessageHub.handleKeyEvent(event);
			// Returning true consumes the event, so no other handler sees it.
			return true;
		}
		
		return false;
	}
	
}
