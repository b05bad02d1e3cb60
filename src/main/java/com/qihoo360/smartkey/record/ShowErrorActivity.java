/*
 * Shows the text from the eei extra in a non-cancelable dialog with one confirm button, handled by
 * ErrorDialogClickListener. Without that text, the activity finishes at once.
 */
package com.qihoo360.smartkey.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ErrorDialogClickListener;

public class ShowErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		
		if(!intent.hasExtra("eei")){
			finish();
		}else {
			final String errorInfo = intent.getStringExtra("eei");
			if(errorInfo == null){
				finish();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("错误");
				builder.setMessage(errorInfo);
				builder.setPositiveButton("确定", new ErrorDialogClickListener(this));
				// Back or an outside tap cannot dismiss the dialog; only its button can.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	
}
