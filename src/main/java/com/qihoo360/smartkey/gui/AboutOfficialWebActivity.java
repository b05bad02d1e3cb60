/*
 * Lists the official links, each row built from a name, a content string and an icon, and passes
 * item clicks to OfficialWebItemClickListener.
 */
package com.qihoo360.smartkey.gui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qihoo360.smartkey.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutOfficialWebActivity extends BaseActivity
{
	private ListView linkList;
	Context context;

	private List<Map<String, Object>> buildLinkItems()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String[] nameArray = getResources().getStringArray(R.array.about_official_list_name);
		String[] contentArray = getResources().getStringArray(R.array.about_official_list_content);
		// Rows are paired by index, so about_official_list_name may have at most four entries and
		// the content array at least as many as the names; otherwise indexing throws.
		int[] iconArray = new int[] {
				R.drawable.about_website, R.drawable.about_weibo, R.drawable.about_qq,
				R.drawable.about_wechat
		};

		for (int i = 0; i < nameArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", nameArray[i]);
			map.put("content", contentArray[i]);
			map.put("icon", iconArray[i]);
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_official_website);
		context = this;
		setTitle(R.string.title_official_website);

		linkList = (ListView)findViewById(R.id.about_official_links);

		// These keys must match those set in buildLinkItems; the icon value is a drawable resource
		// id that SimpleAdapter binds to the image view.
		String[] from = {
				"name", "content", "icon"
		};
		int[] to = {
				R.id.about_websit_name, R.id.about_websit_content, R.id.about_websit_icon
		};
		SimpleAdapter adapter = new SimpleAdapter(this, buildLinkItems(),
				R.layout.about_websit_list, from, to);
		linkList.setAdapter(adapter);

		linkList.setOnItemClickListener(new OfficialWebItemClickListener(this));
	}
}
