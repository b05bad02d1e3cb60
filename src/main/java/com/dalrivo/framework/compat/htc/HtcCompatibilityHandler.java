/*
 * Keeps a blank outgoing call at the top of the call log while a smart-key broadcast reports state
 * true, and deletes it when the state turns false. The receiver registered in the constructor
 * turns a call-log observer on or off; each observed change posts a message to a main-looper
 * handler, whose handleMessage re-inserts the blank entry. Blank entries are marked by a date of
 * Long.MAX_VALUE, which is how removal finds them.
 */
package com.dalrivo.framework.compat.htc;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

public class HtcCompatibilityHandler extends AbstractCompatibilityHandler implements Handler.Callback {

	private static final int MSG_ADD_BLANK_CALL_LOG = 1;
	private static final int MSG_REMOVE_BLANK_CALL_LOG = 2;
	
	private final ContentObserver observer = new CallLogObserver();
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extra = intent.getExtras();
			
			// Intents without a "state" extra are ignored, so the observer and blank entry stay as
			// they were.
			if(extra != null && extra.containsKey("state")) {
				boolean state = extra.getBoolean("state");
				ContentResolver cr = context.getContentResolver();
				
				if(state) { 
					cr.registerContentObserver(CallLog.Calls.CONTENT_URI, false, observer);
					addBlankCallLog(context);
				}
				else {
					// Unregistering before the delete keeps the delete itself from triggering a
					// re-insert.
					cr.unregisterContentObserver(observer);
					removeBlankCallLog(context);
				}
			}
		}
	};
	
	public HtcCompatibilityHandler(Context context) {
		super(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
		context.registerReceiver(receiver, filter);
	}
	
	// Inserts an empty outgoing call dated Long.MAX_VALUE so it sorts as the most recent entry
	private static void addBlankCallLog(Context context) {
		String last = CallLog.Calls.getLastOutgoingCall(context);
				
		// Once the blank entry is the newest outgoing call its number is empty, so repeated
		// observer callbacks stop here instead of stacking duplicates.
		if(!TextUtils.isEmpty(last)) {
			ContentResolver cr = context.getContentResolver();
			ContentValues cv = new ContentValues();
			cv.put(CallLog.Calls.NUMBER, "");
			cv.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			cv.put(CallLog.Calls.DATE, Long.MAX_VALUE);
			cv.put(CallLog.Calls.DURATION, 0);
			cv.put(CallLog.Calls.NEW, 1);
			cr.insert(CallLog.Calls.CONTENT_URI, cv);
		}		
	}

	private static void removeBlankCallLog(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Matches on date alone, so every blank entry is removed in one call.
		cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE + " = " + Long.MAX_VALUE, null);
	}
	
	@Override
	public int getCompatibility() {
		// Returns 100 on HTC devices and the inherited score everywhere else.
		return Manufacturer.HTC ? 100 : super.getCompatibility();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		Context context = getContext();
		
		switch(msg.what) {
			case MSG_ADD_BLANK_CALL_LOG:
				addBlankCallLog(context);
			break;
			
			case MSG_REMOVE_BLANK_CALL_LOG:
				removeBlankCallLog(context);
			break;
			
			default:
				// Returning false for unknown codes lets the Handler process the message itself.
				result = false;
		}
		
		return result;
	}
	
	private final class CallLogObserver extends ContentObserver {
		
		public CallLogObserver() {
			// Passing the handler makes onChange run on the main looper.
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(MSG_ADD_BLANK_CALL_LOG);
		}
	}
}
