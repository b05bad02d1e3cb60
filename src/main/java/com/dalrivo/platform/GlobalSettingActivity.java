/*
 * Shows the global settings list, built from five SettingItem objects. The adapter and the items
 * are recreated on every onResume. The adapter holds the activity's list by reference and renders
 * each item's icon, label, optional description, either a switch or an arrow, and a new badge.
 * Tapping row 4 opens TouchSettingActivity. Other rows react only through their switch, whose
 * listener is the item itself.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.platform.setting.GestureSettingItem;
import com.dalrivo.platform.setting.HeadsetSettingItem;
import com.dalrivo.platform.setting.ScreenSettingItem;
import com.dalrivo.platform.setting.SettingItem;
import com.dalrivo.platform.setting.SoundSettingItem;
import com.dalrivo.platform.setting.VoiceSettingItem;
import com.dalrivo.platform.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局设置
 * 
 */
public class GlobalSettingActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
		AbstractActivity.ActionBarHomeListener {
	private ListView settingList;

	/** 对应的设置项 */
	private SettingAdapter adapter;

	/**
	 * Shared by reference with the adapter and final, so the adapter keeps pointing at the same
	 * list object that onResume refills.
	 */
	private final List<SettingItem> settings = new ArrayList<SettingItem>();

	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		setContentView(R.layout.activity_global_setting);

		super.setHomeAndUpListener(this);
		settingList = (ListView) findViewById(R.id.activity_setting_settinglist);
		settingList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built before the list is refilled, but because it keeps the same list
		// reference it sees all five items once setAdapter triggers rendering.
		adapter = new SettingAdapter(this, settings);
		settings.clear();
		// Insertion order fixes row positions: 0 gesture, 1 headset, 2 voice, 3 sound, 4 screen,
		// and onItemClick depends on these positions.
		settings.add(new GestureSettingItem(this));
		settings.add(new HeadsetSettingItem(this));
		settings.add(new VoiceSettingItem(this));
		settings.add(new SoundSettingItem(this));
		settings.add(new ScreenSettingItem(this)); 
		
		settingList.setAdapter(adapter);
	}

	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		switch (position) {
		// Position 4 is the ScreenSettingItem added last in onResume. Reordering that list changes
		// which row opens TouchSettingActivity.
		case 4:
			startActivity(new Intent(this, TouchSettingActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Caches one row's child views. The constructor stores itself as the row's tag, so getView can
	 * get it back from a recycled row without calling findViewById again.
	 */
	private static final class SettingViewHolder {

		/**列表第一行图标*/
		private final ImageView iconView;

		/**列表第一行文字*/
		private final TextView labelView;

		/**列表第二行文字*/
		private final TextView descView;

		/**列表右边开关*/
		private final SwitchView switchView;
		
		/**新功能指示的view*/
		private final ImageView newBadgeView;
		
		private final ImageView arrowView;

		public SettingViewHolder(View v) {
			v.setTag(this);
			iconView = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_icon);
			labelView = (TextView) v.findViewById(R.id.activity_global_setting_list_item_label);
			descView = (TextView) v.findViewById(R.id.activity_global_setting_list_item_desc);
			switchView = (SwitchView) v.findViewById(R.id.activity_home_setting_item_checked);
			arrowView = (ImageView) v.findViewById(R.id.activity_global_setting_item_start_click);
			newBadgeView = (ImageView) v.findViewById(R.id.activity_global_setting_list_item_new);
		}
	}

	private static final class SettingAdapter extends BaseAdapter {
		/**
		 * Stays 0 in this class, so only the first row's description is marked selected.
		 */
		private int selectedPosition = 0;
		private final Context context;
		/** 对应的设置项 */
		private final List<SettingItem> settings;

		public SettingAdapter(Context ctx, List<SettingItem> list) {
			this.context = ctx;
			this.settings = list;
		}

		@Override
		public int getCount() {
			return settings.size();
		}

		@Override
		public Object getItem(int position) {
			return settings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.activity_global_setting_list_item,
						null);
				vh = new SettingViewHolder(convertView);
			} else {
				vh = (SettingViewHolder) convertView.getTag();
			}
			// Both branches set the selected state because a recycled row may still carry the
			// state from the position it showed before.
			if(selectedPosition == position){
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(true);
			}else{
				convertView.findViewById(R.id.activity_global_setting_list_item_desc).setSelected(false);
			}

			final SettingItem setting = settings.get(position);
			
			// Switch and arrow are exclusive: each row shows exactly one of them, depending on
			// hasSwitch.
			if(setting.hasSwitch()){
				vh.switchView.setVisibility(View.VISIBLE);
				vh.arrowView.setVisibility(View.GONE);
			}else{
				vh.arrowView.setVisibility(View.VISIBLE);
				vh.switchView.setVisibility(View.GONE);
			}
			if(setting.isNew()){
				vh.newBadgeView.setVisibility(View.VISIBLE);
			}else{
				vh.newBadgeView.setVisibility(View.GONE);
			}
			vh.iconView.setImageResource(setting.getIconResId());
			
			vh.switchView.setChecked(setting.isChecked());
			// The SettingItem itself becomes the switch listener, and it is replaced on every
			// bind, so a recycled switch always reports to the item at its current position.
			vh.switchView.setOnClickSwitchListener(setting);
			
			vh.labelView.setText(context.getString(setting.getLabelResId()));
			
			int descId = setting.getDescriptionResId();
			// A description resource id of 0 means the item has no second line, so the text view
			// is hidden instead of being given an invalid id.
			if(descId == 0){
				vh.descView.setVisibility(View.GONE);
			}else{
				vh.descView.setVisibility(View.VISIBLE);
				vh.descView.setText(context.getString(descId));
			}
			
			vh.switchView.setChecked(setting.isChecked());
			return convertView;
		}
	}
}
