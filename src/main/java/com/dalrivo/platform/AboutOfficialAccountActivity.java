/*
 * Shows four official contact entries as a list inside the body of AbstractActivity's skeleton.
 * Each row is built from two string arrays and a fixed icon table. A tap is handled by row
 * position: the first row copies an ID to the clipboard and shows a toast, and the others open a
 * URL with ACTION_VIEW. Home/up closes the screen with a slide-out animation.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutOfficialAccountActivity extends AbstractActivity implements
        AbstractActivity.ActionBarHomeListener, AbstractActivity.ActionBarOverflowListener {

    private ListView listView;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the base onCreate inflates the skeleton and finds bodyView, which the
        // setContentView call below writes into.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the root's XML layout params are dropped; setContentView
        // then replaces whatever the body held.
        listView = (ListView) inflater.inflate(R.layout.activity_about_official_account_list, null);
        // Goes to AbstractActivity's override, which clears bodyView and adds the list, so the
        // action bar stays above it.
        super.setContentView(listView);
        // Keys map in order to the name, type and icon views of each row.
        SimpleAdapter adapter = new SimpleAdapter(this, this.buildItems(),
                R.layout.activity_about_simple_list_item, new String[] {
                "name", "content", "icon"
                }, new int[] {
                R.id.activity_about_official_account_list_item_name,
                R.id.activity_about_official_account_list_item_type,
                R.id.activity_about_official_account_list_item_icon
                });
        // Rows appear in the order buildItems returns them, which is the order of the name array.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions must follow the order of
                // R.array.activity_about_official_web_list_item.
                switch (position) {
                // Row 0 copies text and shows a toast; rows 1 to 3 each parse a URL resource and
                // hand it to whatever app handles ACTION_VIEW for it.
                case 0:
                    // 微信公众号
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Surrounding whitespace in the resource is trimmed before copying.
                    clipboard.setText(getString(R.string.activity_about_official_weixin_id).trim());
                    Toast.makeText(AboutOfficialAccountActivity.this, getString(R.string.activity_about_official_weixin_copied),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // 微博
                    Uri weiboUri = Uri.parse(getString(R.string.actvity_about_official_weibo_url));
                    // Builds the same kind of ACTION_VIEW intent as cases 2 and 3, only through
                    // setters instead of the constructor.
                    Intent weiboIntent = new Intent();
                    weiboIntent.setAction(Intent.ACTION_VIEW);
                    weiboIntent.setData(weiboUri);
                    startActivity(weiboIntent);
                    break;
                case 2:
                    // 智能钥匙网
                    Uri webUri = Uri.parse(getString(R.string.actvity_about_official_url));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                    startActivity(webIntent);
                    break;
                case 3:
                    // 论坛 BBS
                    Uri forumUri = Uri.parse(getString(R.string.activity_about_bbs_url));
                    Intent forumIntent = new Intent(Intent.ACTION_VIEW, forumUri);
                    startActivity(forumIntent);
                    break;
                // Any other position is ignored; buildItems yields at most four rows, so this only
                // matters if the arrays change.
                default:
                    break;
                }
            }
        });
        // Registering this activity shows the up arrow and makes the home area clickable; taps
        // reach onActionBarHomeAndUpClick.
        this.setHomeAndUpListener(this);
    }

    /**
     * Returns one map per entry of the name array; "content" fills the row's type view.
     */
    private List<Map<String, Object>> buildItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        String[] names = getResources().getStringArray(
                R.array.activity_about_official_web_list_item);
        String[] contents = getResources().getStringArray(
                R.array.activity_about_official_web_site_item_content);
        int[] icons = new int[] {
                R.drawable.activity_about_icon_wechat,
                R.drawable.activity_about_icon_weibo,
                R.drawable.ic_launcher,
                R.drawable.activity_about_icon_bbs
        };

        // The item array sets the count; the content array must be at least as long, and there can
        // be at most four items, one per icon, or indexing throws.
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("content", contents[i]);
            // Stored as an Integer resource id, which SimpleAdapter applies to the ImageView as an
            // image resource.
            map.put("icon", icons[i]);
            items.add(map);
        }
        return items;
    }

    @Override
    public void onActionBarOverFlowButtonClick(View view) {
        /** AbstractActivity 的overflow 事件 */
    }

    /**
     * Closing goes through the overridden finish, so the back-out animation plays here as well.
     */
    @Override
    public void onActionBarHomeAndUpClick(View view) {
        /** AbstractActivity 的 up/home事件 */
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish: 0 gives the screen underneath no enter animation, while this
        // one slides out to the right.
        overridePendingTransition(0, R.anim.activity_out_to_right);
    }

}
