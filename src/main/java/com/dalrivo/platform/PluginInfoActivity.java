/*
 * Shows one plugin, chosen by the "plugin_id" extra, and lets the user enable or disable it.
 * onCreate binds the views and resolves the descriptor through ActionDescriptors, then gets the
 * ActionEntity repository from SmartKey. onResume fills in the icon, label, description, first
 * dependency and install button from the descriptor and the first entity whose "name" field equals
 * pluginId, so the screen is rebuilt each time the activity comes back to the foreground. onClick
 * looks up that entity again, calls PluginActions according to its current state, and then closes
 * the page.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.util.DeviceUtils;
import com.dalrivo.framework.util.LauncherUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内插件详情页 <br>
 * 说明：<br>
 * 1，点击“取消”按钮时，finish()当前Acitvity<br>
 * 2，点击“安装”按钮时，根据插件状态启用或停用插件<br>
 * @see ActionDependency
 * @see ActionDescriptors
 */
public class PluginInfoActivity extends Activity implements View.OnClickListener{
	
	private ImageView iconView;
	private TextView nameView;
	//依赖项容器
	private ViewGroup dependencyContainer;
	private TextView dependentNameView;
	private TextView descriptionView;
	private Button cancelButton;
	private Button installButton;
	//插件类ID
	private String pluginId;
	//插件描述子类
	private Action.ActionDescriptor<Action<?>, ActionSetting> descriptor;
	//插件实体存储
	private Repository<ActionEntity> entityStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before any findViewById call; without it every lookup below
		// returns null and the setOnClickListener calls throw.
		super.setContentView(R.layout.activity_plugin_info);
		iconView = (ImageView)findViewById(R.id.activity_plugin_info_icon);
		//工具Icon显示名称
		nameView = (TextView)findViewById(R.id.activity_plugin_info_name);
		//依赖项 ViewGroup
		dependencyContainer = (ViewGroup)findViewById(R.id.activity_plugin_info_dependency);
		//依赖项名称
		dependentNameView = (TextView)findViewById(R.id.activity_plugin_info_dependent_name);
		//工具描述
		descriptionView = (TextView)findViewById(R.id.activity_plugin_info_desc);
		//取消按钮
		cancelButton = (Button)findViewById(R.id.activity_plugin_info_button_cancel);
		// Both buttons use this activity as their listener, so onClick tells them apart by view
		// id.
		cancelButton.setOnClickListener(this);
		//安装按钮
		installButton = (Button)findViewById(R.id.activity_plugin_info_button_install);
		installButton.setOnClickListener(this);
		
		//检测传入参数并实例化ActionDescriptor子类对象
		Bundle extra = getIntent().getExtras();
		// containsKey alone would still let a null or empty value through; the isEmpty check below
		// stops that before the descriptor lookup.
		if(extra != null && extra.containsKey("plugin_id")){
			pluginId = extra.getString("plugin_id");
			if(!TextUtils.isEmpty(pluginId)){
				descriptor = ActionDescriptors.getDescriptor(pluginId);
			}
		}
		
		// Calling finish() inside onCreate skips onResume, so onResume can rely on descriptor and
		// entityStore being set.
		if(descriptor == null){
			finish();
		} else{
			//通过泛型实例化
			SmartKey app = SmartKey.getInstance();
			entityStore = app.getRepository(ActionEntity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//设置图标、工具名称、描述显示
		int iconResId = descriptor.getIcon();
		// For each of the three resources, an id of 0 means there is none, and the view is cleared
		// instead of being given that id.
		if(iconResId != 0){
			iconView.setImageResource(iconResId);
		} else{
			iconView.setImageDrawable(null);
		}
		int resLabelId = descriptor.getLabel();
		if(resLabelId != 0){
			nameView.setText(resLabelId);
		} else{
			nameView.setText("");
		}
		int descResId = descriptor.getDescription();
		if(descResId != 0){
			descriptionView.setText(descResId);
		} else{
			descriptionView.setText("");
		}
		
		// The entity is matched on its "name" field against pluginId. If there is no match, the
		// method returns here and leaves the dependency area and the button as the layout defines
		// them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", pluginId);
		//从泛型中获取工具对象列表
		List<ActionEntity> entities = entityStore.queryByFields(map);
		if(entities == null || entities.isEmpty()) return;
		ActionEntity entity = entities.get(0);
		ActionDependency[] deps = descriptor.getDependencies();
		// A null array and an empty array are handled the same way, by hiding the dependency area.
		boolean hasDeps = deps != null && deps.length > 0;
		//依赖项，如果存在的话，取覆盖列表第一个依赖项包名显示
		if(hasDeps){
			dependencyContainer.setVisibility(View.VISIBLE);
			// Only the first dependency is shown, even when the descriptor lists several.
			ActionDependency dep = deps[0];
			String packageName = dep.getPackageName();
			//检测依赖项是否已经安装
			if (LauncherUtils.isInstalled(packageName)) {
				// An installed dependency shows its real app label with the installed mark. A
				// missing one shows the descriptor's label resource with no drawable.
				String appLabel = LauncherUtils.getAppLabel(packageName);
				//依赖项安装图标显示
				Drawable installedIcon = this.getResources().getDrawable(
						R.drawable.activity_plugin_info_installed);

				dependentNameView.setText(appLabel);
				dependentNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, installedIcon, null);
			} else{
				dependentNameView.setText(dep.getLabelRes());
				dependentNameView.setCompoundDrawables(null, null, null, null);
			}
		} else{
			dependencyContainer.setVisibility(View.GONE);
		}
		//根据插件状态设置按钮
		int entityState = entity.getState();
		// States 0 and 5 show "enable", 1 shows "enabling", 2 shows "disable". Any other state
		// leaves the button unchanged.
		switch (entityState) {
			case ActionEntity.STATE_UNINSTALLED:
			case ActionEntity.STATE_DOWNLOADED:
				installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installed_selector);
				installButton.setText(R.string.activity_plugin_list_button_enable);
				break;

			case ActionEntity.STATE_INSTALLING:
				installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
				installButton.setText(R.string.activity_plugin_list_button_enabling);
				break;

			case ActionEntity.STATE_INSTALLED:
				installButton.setText(R.string.activity_plugin_list_button_disable);
				installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
				break;

			default:
				break;
		}
	}
	
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// The cancel id is checked first, and a click on any other view does nothing.
		int id = v.getId();
		if (R.id.activity_plugin_info_button_cancel == id) {
			// 取消按钮按下
			finish();
		} else if (R.id.activity_plugin_info_button_install == id) {
			//安装按钮被点击，判断是否有依赖该插件的软件，以及手机是否连网等
			// 安装按钮按下
			ActionDependency[] deps = descriptor.getDependencies();
			// The entity is read again at click time, so the branch follows the state stored at
			// that moment rather than the state the button currently shows.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", pluginId);
			List<ActionEntity> entities = entityStore.queryByFields(map);
			// When no entity matches, this return skips the finish() below, so the page stays
			// open.
			if(entities == null || entities.isEmpty()) return;
			ActionEntity entity = entities.get(0);
			int entityState = entity.getState();
			
			switch (entityState) {
				
				case ActionEntity.STATE_UNINSTALLED:
				case ActionEntity.STATE_DOWNLOADED:
					// Only the first dependency is checked. A missing dependency needs a network:
					// wifi uses the normal path, mobile data its own path, and no network only
					// shows a toast.
					if(deps == null || deps.length <= 0 || LauncherUtils.isInstalled(deps[0].getPackageName())){
						//没有依赖项或者依赖项已经安装直接启用
						PluginActions.enablePlugin(PluginInfoActivity.this, pluginId);
					} else{
						if(DeviceUtils.isWifiAvailable()){
							PluginActions.enablePlugin(PluginInfoActivity.this, pluginId);
						} else if(DeviceUtils.isMobileNetworkAvailable()){
							PluginActions.enablePluginOnMobileNetwork(PluginInfoActivity.this, pluginId);
						} else{
							Toast.makeText(PluginInfoActivity.this, R.string.activity_plugin_list_toast_check_network_warning_text, Toast.LENGTH_LONG).show();
						}
					}
					break;
	
				case ActionEntity.STATE_INSTALLED:
					// Disabling is done without any dependency or network check.
					PluginActions.disablePlugin(PluginInfoActivity.this, pluginId);
					break;
	
				// STATE_INSTALLING also lands here, so a click while the plugin is enabling just
				// closes the page.
				default:
					break;
			}
			// Reached for every state, including the toast case and the states that do nothing. It
			// is skipped only when no entity matched.
			finish();
		}
	}
}
