/*
 * Shows the FAQ as a ListView with one row per entry of the setting_faq_keys string array.
 * SimpleAdapter binds each row map's name, content and icon entries to labelTV, contentTV and
 * arrowIV, pairing them by position in the keys and itemIDs arrays. Touches and item clicks go to
 * ListTouchListener and ListItemClickListener, each built with this activity. onCreate has to call
 * initList before initItemClick, because initItemClick uses the faqList field that initList
 * assigns.
 */
package com.qihoo360.smartkey.gui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.qihoo360.smartkey.R;

public class FaqActivity extends BaseActivity {

    Context context = null;
    private ListView faqList;

    private void initList() {
        faqList = (ListView) findViewById(R.id.listView1);
        int[] itemIDs = {R.id.labelTV, R.id.contentTV, R.id.arrowIV};
        String[] keys = {"name", "content", "icon"};
        SimpleAdapter adapter = new SimpleAdapter(this, buildFaqItems(),
                R.layout.list_faq_item, keys, itemIDs);

        faqList.setAdapter(adapter);
        faqList.setOnTouchListener(new ListTouchListener(this));
    }

    private List<Map<String, Object>> buildFaqItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // This local array of question titles shadows the faqList field of the same name.
        String[] faqList = getResources().getStringArray(R.array.setting_faq_keys);
        int[] bgList = new int[]{R.drawable.item_background_upper,
                R.drawable.item_background_lower,};
        for (int i = 0; i < faqList.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", faqList[i]);
            // Row i takes the drawable at index i of bgList, so the first row gets the upper
            // background and the second the lower. The resource id stored under icon is what the
            // adapter shows in arrowIV.
            map.put("icon", bgList[i]);
            map.put("content", "");
            items.add(map);
        }
        return items;
    }

    private void initItemClick() {
        faqList.setOnItemClickListener(new ListItemClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle(R.string.setting_item_heading_faq);
        context = this;
        initList();
        initItemClick();
    }

}
