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
		
		// Without an "eei" string the activity closes at once. The dialog is not cancelable, so
		// only its positive button dismisses it.
		if(!intent.hasExtra("eei")){
			finish();
		}else {
			final String errorInfo = intent.getStringExtra("eei");
			if(errorInfo == null){
				finish();
			}else{
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("错误");
				b.setMessage(errorInfo);
				b.setPositiveButton("确定", new ErrorDialogClickListener(this));
				b.setCancelable(false);
				b.show();
			}
		}
	}

	
}
