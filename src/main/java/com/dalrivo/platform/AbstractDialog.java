/*
 * Base activity that wraps subclass content in a shared dialog layout: onCreate inflates
 * activity_dialog and finds its content frame, and the setContentView overrides place any later
 * layout or view inside that frame. The title defaults to the activity's own label, else the
 * application's.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 对话框抽象类，带action bar样式
 * 
 */
public abstract class AbstractDialog extends Activity {

	/**
	 * Null until onCreate runs, so subclasses must call super.onCreate before setContentView.
	 */
	private FrameLayout contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass method directly, because this class's own setContentView would
		// insert into the frame before it is found.
		super.setContentView(R.layout.activity_dialog);

		// init view
		contentView = (FrameLayout) findViewById(R.id.activity_dialog_content);

		// set defaults
		PackageManager pm = this.getPackageManager();
		String packageName = this.getPackageName();
		try {
			ActivityInfo actInfo = pm
					.getActivityInfo(this.getComponentName(), 0);
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			if (actInfo.labelRes != 0 || actInfo.nonLocalizedLabel != null) {
				this.setTitle(actInfo.loadLabel(pm));
			} else {
				this.setTitle(appInfo.loadLabel(pm));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		this.getLayoutInflater().inflate(layoutResID, contentView);
	}

	@Override
	public void setContentView(View view) {
		contentView.addView(view);
	}

	@Override
	public void setContentView(View view,
			android.view.ViewGroup.LayoutParams params) {
		contentView.addView(view, params);
	}
}
