/*
 * Shows the about screen: a version line, a logo and a list of entries read from a string array,
 * with click and touch handling delegated to separate listener classes.
 */
package com.qihoo360.smartkey.gui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AboutActivity extends BaseActivity
{
	Context context;

	private TextView versionView;

	private ListView aboutList;

	private ImageView logoView;

	long lastClickTime = 0;
	Vector<Long> clickTimes = new Vector<Long>();

	/**
	 * Appends a check mark to the version when SmartKeyConfig reports the feature enabled, e.g.
	 * "V2.1 √".
	 */
	final void updateVersionText()
	{
		String version = getVersionName();
		if (SmartKeyConfig.isEnabled()) {
			version = version + " √";
		}
		versionView.setText(version);
	}

	private void initViews()
	{
		versionView = (TextView)findViewById(R.id.version);
		logoView = (ImageView)findViewById(R.id.about_logo);

		updateVersionText();

		aboutList = (ListView)findViewById(R.id.about_list);

		// The "name" key must match the key that buildAdapterData puts in each row map, or the
		// rows show empty.
		String[] from_column = new String[] {
			"name"
		};
		int[] to_column = new int[] {
			R.id.about_item
		};

		SimpleAdapter adapter = new SimpleAdapter(this, buildAdapterData(), R.layout.about_list_row,
				from_column, to_column);
		aboutList.setAdapter(adapter);
		aboutList.setOnTouchListener(new AboutTouchListener(this));
	}

	/**
	 * Builds one single-key map per string in about_menu_list, in array order; an empty array
	 * gives an empty list.
	 */
	private List<Map<String, String>> buildAdapterData()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		String[] menuNames = getResources().getStringArray(R.array.about_menu_list);

		for (int i = 0; i < menuNames.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", menuNames[i]);
			list.add(map);
		}
		return list;
	}

	private void bindListeners()
	{
		logoView.setOnClickListener(new AboutIconClickListener(this));

		aboutList.setOnItemClickListener(new AboutItemClickListener(this));
	}

	private String getVersionName()
	{
		PackageManager pm = getPackageManager();
		// Falls back to "V1.0.0" if the package lookup fails; otherwise the result is "V" plus the
		// installed versionName.
		String versionName = "V1.0.0";
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// 设置标题
		setTitle(R.string.about_title);

		context = this;

		// initViews must come first: bindListeners uses logoView and aboutList, which are assigned
		// there.
		initViews();
		bindListeners();

	}
}
