/*
 * Shows a two-row settings list with slide-in and slide-out transitions. onResume rebuilds the
 * shared settings list with fresh FirstSettingItem and SecondSettingItem objects and attaches a
 * new adapter, so each return to the screen reflects current state. The adapter's rows keep an
 * ItemHolder in the view tag. Each SettingItem both supplies its row's icon, texts, badge and
 * switch state and acts as the switch's click listener.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.platform.setting.FirstSettingItem;
import com.dalrivo.platform.setting.SecondSettingItem;
import com.dalrivo.platform.setting.SettingItem;
import com.dalrivo.platform.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class TouchSettingActivity extends AbstractActivity implements AbstractActivity.ActionBarHomeListener {

    private ListView listView;

    private SettingsAdapter adapter;

    /**
     * Owned by the activity and passed by reference to each adapter, so clearing and refilling it
     * changes what the adapter shows.
     */
    private final List<SettingItem> settings = new ArrayList<SettingItem>();

    @Override
    public void onActionBarHomeAndUpClick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
        setContentView(R.layout.activity_touch_setting);
        super.setHomeAndUpListener(this);

        listView = (ListView) findViewById(R.id.activity_setting_touch_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created before the list is refilled; this works because it holds the same
        // list object, not a copy.
        adapter = new SettingsAdapter(this, settings);
        settings.clear();
        settings.add(new FirstSettingItem(this));
        settings.add(new SecondSettingItem(this));
        listView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation; it has to come right after super.finish() to apply
        // to this transition.
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }

    /**
     * Caches a row's child views; the constructor stores itself as the view's tag, which getView
     * reads back when a row is recycled.
     */
    private static final class ItemHolder {

        private final ImageView icon;

        private final TextView label;

        private final TextView description;

        private final SwitchView switchView;

        private final ImageView startClickIcon;

        private final ImageView newBadge;

        public ItemHolder(View v) {
            v.setTag(this);
            this.icon = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_icon);
            this.label = (TextView) v.findViewById(R.id.activity_global_setting_list_item_label);
            this.description = (TextView) v.findViewById(R.id.activity_global_setting_list_item_desc);
            this.switchView = (SwitchView) v.findViewById(R.id.activity_home_setting_item_checked);
            this.startClickIcon = (ImageView) v.findViewById(R.id.activity_global_setting_item_start_click);
            this.newBadge = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_new);
        }
    }

    private static final class SettingsAdapter extends BaseAdapter {

        /**
         * Row whose description view is marked selected; nothing in this class changes it, so that
         * is always row 0.
         */
        private int selectedPosition = 0;

        private final Context context;

        private final List<SettingItem> items;

        public SettingsAdapter(Context ctx, List<SettingItem> list) {
            this.context = ctx;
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
            // Ids are plain positions, so the first row is id 0 and the second id 1.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // New row views are inflated without a parent and get a new holder; recycled views
            // reuse the holder from their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_global_setting_list_item, null);
                holder = new ItemHolder(convertView);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Selection is set or cleared on every bind, because a recycled view may carry the
            // state of the row it last showed.
            if (selectedPosition == position) {
                convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(true);
            } else {
                convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(false);
            }
            SettingItem setting = items.get(position);
            // A row shows either the switch or the start-click icon, never both, depending on
            // whether the item has a switch.
            if (setting.hasSwitch()) {
                holder.switchView.setVisibility(View.VISIBLE);
                holder.startClickIcon.setVisibility(View.GONE);
            } else {
                holder.startClickIcon.setVisibility(View.VISIBLE);
                holder.switchView.setVisibility(View.GONE);
            }
            if (setting.isNew()) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
            holder.icon.setImageResource(setting.getIconResId());
            holder.switchView.setChecked(setting.isChecked());
            // The SettingItem itself receives switch clicks, so a toggle changes state through the
            // item rather than through the adapter.
            holder.switchView.setOnClickSwitchListener(setting);
            holder.label.setText(context.getString(setting.getLabelResId()));
            holder.description.setText(context.getString(setting.getDescriptionResId()));
            holder.switchView.setChecked(setting.isChecked());
            return convertView;
        }
    }
}
