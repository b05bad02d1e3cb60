/*
 * Shows an about screen: a logo picked by locale, a version label, and a list whose rows come from
 * a string array and open share, web, help and other screens by position. onCreate builds the
 * views first and then attaches listeners. Tapping the logo five times within 30 seconds flips the
 * file-log switch, with clickTimes and blockedUntil as the state shared between taps, and
 * showVersion marks the result with a check sign. Home/up and any other call to finish play the
 * slide-out animation.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends AbstractActivity implements
        AbstractActivity.ActionBarHomeListener, AbstractActivity.ActionBarOverflowListener {

    private TextView versionView;
    private ImageView logoView;

    /**
     * Elapsed-realtime instant until which logo taps are ignored; starting at 0 lets the first tap
     * through, since elapsed time since boot is already past it.
     */
    private long blockedUntil = 0;
    /**
     * Elapsed-realtime stamps of recent logo taps, pruned to the last 30 seconds on each accepted
     * tap.
     */
    private Vector<Long> clickTimes = new Vector<Long>();

    /**
     * Rebuilds the text from scratch on each call, so calling it again after a toggle both adds
     * and removes the trailing check mark, e.g. "V2.1 √" while file logging is on and "V2.1" after
     * it is turned off.
     */
    private void showVersion() {
        String version = getVersionName();
        if (SmartKey.isFileLogOn()) {
            version += " √";
        }
        versionView.setText(version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_about);
        super.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.activity_quit);
        // initViews must run first: setupListeners dereferences logoView and listView, which are
        // only assigned there.
        initViews();
        setupListeners();
    }

    /**
     * Assigned in initViews and read later by setupListeners for the item click handler.
     */
    private ListView listView;

    private void initViews() {
        versionView = (TextView) findViewById(R.id.activity_about_version);
        logoView = (ImageView) findViewById(R.id.activity_about_logo);
        // Making the logo focusable in touch mode and requesting focus gives it the initial focus
        // when the screen opens.
        logoView.setFocusable(true);
        logoView.setFocusableInTouchMode(true);
        logoView.requestFocus();

        // Only a zh language outside Taiwan gets the default logo; zh_TW and every other language
        // get the international one. For example zh_CN shows activity_about_logo and en_US shows
        // activity_about_logo_international.
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().endsWith("zh")) {
            if (locale.getCountry().endsWith("TW")) {
                logoView.setImageResource(R.drawable.activity_about_logo_international);
            } else {
                logoView.setImageResource(R.drawable.activity_about_logo);
            }
        } else {
            logoView.setImageResource(R.drawable.activity_about_logo_international);
        }

        showVersion();

        listView = (ListView) findViewById(R.id.activity_about_list);
        AboutListAdapter adapter = new AboutListAdapter(AboutActivity.this,
                loadItems());
        listView.setAdapter(adapter);
        // Consuming ACTION_MOVE keeps the list from scrolling by drag, while down and up events
        // still pass through so item clicks keep working.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 判断是否是 ACTION_MOVE的事件
                return MotionEvent.ACTION_MOVE == event.getAction();
            }
        });
        // Registers this activity for home/up presses, which land in onActionBarHomeAndUpClick and
        // close the screen.
        this.setHomeAndUpListener(this);
    }

    /**
     * Copies the string array into a list in resource order; that order fixes which row sits at
     * each position the item click switch handles.
     */
    private List<String> loadItems() {
        List<String> items = new ArrayList<String>();
        String[] names = getResources().getStringArray(
                R.array.activity_about_list_item);
        for (int i = 0; i < names.length; i++) {
            items.add(names[i]);
        }
        return items;
    }

    private void setupListeners() {
        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 冻结开关日志的操作 直到blockedUntil
                long curTime = SystemClock.elapsedRealtime();
                // Taps during the 30-second block after a toggle are dropped without being
                // recorded.
                if (curTime > blockedUntil) {
                    // 清除掉30秒前的点击记录
                    for (int i = clickTimes.size() - 1; i >= 0; i--) {
                        if (clickTimes.get(i) < curTime - 30 * 1000) {
                            clickTimes.remove(i);
                        }
                    }

                    clickTimes.add(curTime);

                    // 30秒内连击五次切换日志开关
                    if (clickTimes.size() >= 5) {
                        boolean enabled = SmartKey.isFileLogOn();
                        // Only a successful switch clears the history and starts the block; if it
                        // fails the stamps stay, so the next tap inside the window tries again.
                        if (SmartKey.setFileLogSwitch(!enabled)) {
                            clickTimes.clear();
                            blockedUntil = SystemClock.elapsedRealtime()
                                    + (30 * 1000);
                        }
                        // Refreshes the label either way so the check mark matches the switch
                        // state after the attempt.
                        showVersion();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions follow the order of the list loaded from activity_about_list_item;
                // reordering that array changes which action each row runs.
                switch (position) {
                case 0:
                    // 分享
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getString(R.string.activity_about_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.activity_about_share_content));
                    // A chooser lets the user pick which app receives the plain-text subject and
                    // content.
                    startActivity(Intent.createChooser(shareIntent, getTitle()
                            + getString(R.string.activity_about_share)));
                    break;
                case 1:
                    // 官方公众号
                    try {
                        Intent officialAccountIntent = new Intent(AboutActivity.this,
                                AboutOfficialAccountActivity.class);
                        startActivity(officialAccountIntent);
                        overridePendingTransition(R.anim.activity_in_from_right,
                                R.anim.activity_quit);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    // 什么是智能钥匙
                    try {
                        Intent intent = new Intent(AboutActivity.this,
                                WebActivity.class);
                        // WebActivity is given its page through the title and url extras.
                        intent.putExtra(
                                "title",
                                getString(R.string.activity_about_no_smartkey));
                        intent.putExtra("url",
                                getString(R.string.activity_about_no_smartkey_url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // 购买钥匙
                    try {
                        // Viewing a URL can fail when no app handles it; the exception is printed
                        // and the screen stays as it is.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.activity_about_buy_url)));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // 帮助中心
                    Intent intent = new Intent(AboutActivity.this,
                            HelpCenterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_from_right,
                            R.anim.activity_quit);
                    break;
                case 5:
                    // 保密与法律声明
                    Intent legalIntent = new Intent(AboutActivity.this,
                            WebActivity.class);
                    legalIntent
                            .putExtra(
                                    "title",
                                    getString(R.string.activity_about_secret_declare_legal));
                    legalIntent
                            .putExtra("url",
                                    getString(R.string.actvity_about_declare_legal_url));
                    startActivity(legalIntent);
                    overridePendingTransition(R.anim.activity_in_from_right,
                            R.anim.activity_quit);
                    break;
                default:
                    break;
                }
            }
        });

    }

    /**
     * Falls back to "V1.0.0" if the package lookup fails; otherwise prefixes the manifest
     * versionName, e.g. 2.3.1 becomes "V2.3.1".
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        String versionName = "V1.0.0";
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    @Override
    public void onActionBarOverFlowButtonClick(View view) {
        /**
         * AbstractActivity 的overflow 事件
         */
    }

    @Override
    public void onActionBarHomeAndUpClick(View view) {
        /**
         * AbstractActivity 的 up/home事件
         */
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_out_to_right);
    }

    /**
     * Listview adapter，记录界面显示项目
     */
    private final static class AboutListAdapter extends BaseAdapter {

        private final Activity activity;
        private final List<String> items;

        /**
         * Keeps the given list, so getCount, getItem and getView all read the same items in the
         * same order.
         */
        public AboutListAdapter(AboutActivity activity, List<String> list) {
            this.activity = activity;
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as the rows have no other identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // New rows are inflated and tagged with a fresh ViewHolder; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.activity_about_list_item, null);
                vh = new ViewHolder(convertView);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // set values
            final String name = items.get(position);
            // Visibility is set in both branches because a recycled row may have been the share
            // row; only the row whose text matches activity_about_share_to_friend shows the icon,
            // and tapping it opens SmartkeyQRCodeActivity.
            if (!name.equals(activity.getResources().getString(
                    R.string.activity_about_share_to_friend))) {
            	vh.iconView.setVisibility(View.INVISIBLE);
            }else {
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent qrcodeIntent = new Intent(activity, SmartkeyQRCodeActivity.class);
                        activity.startActivity(qrcodeIntent);
                    }
                });
            }
            vh.titleView.setText(name);
            return convertView;
        }

    }

    /**
     * List view的简单viewhodler
     * 
     *
     */
    private final static class ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        /**
         * Stores itself as the view's tag, which getView relies on when it reads the holder back
         * from a recycled row.
         */
        public ViewHolder(View v) {
            v.setTag(this);
            this.titleView = (TextView) v
                    .findViewById(R.id.activity_about_list_item_name);
            this.iconView = (ImageView) v
                    .findViewById(R.id.activity_about_list_item_icon);
        }
    }
}
