/*
 * Shows a help list whose rows pair names from a string array with fixed icons; tapping the first
 * row opens WebActivity on a FAQ page, and tapping the second opens DiagnosisActivity. onCreate
 * inflates the list, fills it, then wires the item clicks and the action-bar home listener.
 * Leaving through home-and-up, or any other call to finish, slides the screen out to the right.
 */
package com.dalrivo.platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpCenterActivity extends AbstractActivity
        implements AbstractActivity.ActionBarHomeListener, AbstractActivity.ActionBarOverflowListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated ListView itself becomes the whole content view, so listView is the only
        // view this screen keeps.
        listView = (ListView) inflater.inflate(R.layout.activity_about_help_center_list, null);
        super.setContentView(listView);
        this.setupList();
        this.setupItemClick();
    }

    private void setupList(){
        // Keys in the from array must match the map keys built in buildHelpItems; "content" is
        // bound to the row's type field and is set to an empty string for every row.
        SimpleAdapter adapter = new SimpleAdapter(this,
                this.buildHelpItems(),
                R.layout.activity_about_simple_list_item,
                new String[] { "name", "content", "icon" },
                new int[] { R.id.activity_about_official_account_list_item_name,
                            R.id.activity_about_official_account_list_item_type,
                            R.id.activity_about_official_account_list_item_icon
                });

        listView.setAdapter(adapter);
        // Returning true for ACTION_MOVE consumes drag gestures, so the list does not scroll; taps
        // are not consumed and still reach the item click listener.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MotionEvent.ACTION_MOVE == event.getAction();
            }
        });
    }

    private List<Map<String, Object>> buildHelpItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        String[] names = this.getResources().getStringArray(R.array.activity_about_help_item);
        // Icons are matched to names by index, so row 0 gets the FAQ icon and row 1 the diagnose
        // icon; the string array's order must line up with this one.
        int[] icons = { R.drawable.ic_help_center_faq, R.drawable.ic_help_center_diagnose };
        for (int i = 0; i < names.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("icon", icons[i]);
            map.put("content", "");
            items.add(map);
        }
        return items;
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are fixed: row 0 is the FAQ page and row 1 is diagnosis, and any other
                // position does nothing.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(HelpCenterActivity.this, WebActivity.class);
                        // WebActivity is handed the page title and address through the "title" and
                        // "url" extras.
                        intent.putExtra("title", HelpCenterActivity.this.getString(R.string.activity_about_faq));
                        intent.putExtra("url", HelpCenterActivity.this.getString(R.string.activity_about_faq_url));
                        HelpCenterActivity.this.startActivity(intent);
                        break;
                    }
                    case 1: {
                        HelpCenterActivity.this.startActivity(
                                new Intent(HelpCenterActivity.this, DiagnosisActivity.class)
                        );
                        // Set right after startActivity so the new screen slides in from the
                        // right.
                        HelpCenterActivity.this.overridePendingTransition(
                                R.anim.activity_in_from_right,
                                R.anim.activity_quit
                        );
                        break;
                    }
                }
            }
        });
        // Registers this activity so onActionBarHomeAndUpClick runs when the action bar's home
        // button is pressed.
        super.setHomeAndUpListener(this);
    }

    @Override
    public void onActionBarOverFlowButtonClick(View v) {

    }

    @Override
    public void onActionBarHomeAndUpClick(View v) {
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen uses the slide-out-to-right exit;
        // passing 0 gives the incoming screen no enter animation.
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }

}
