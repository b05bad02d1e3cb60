/*
 * Shows the actions that can be bound to one gesture as a pager of three-column grids. From there
 * the user can open an action's settings, make a home-screen shortcut for it, view its help, or
 * disable it. onCreate and reloadPages load ActionEntity rows and keep the installed ones. They
 * sort them with PluginManager, append one synthetic MoreAction entry, and skip classes that fail
 * to load or carry HiddenAction. The rest are split into ActionPageFragment pages of twelve, each
 * with one indicator dot. Each page turns its entities into ActionCells in onStart, and
 * ActionGridAdapter draws them, reading the activity's shared prefs and markState. Activity
 * results and a private update broadcast trigger reloadPages so the grid follows changes.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginManager;
import com.dalrivo.framework.util.HashUtil;
import com.dalrivo.framework.util.LauncherUtils;
import com.dalrivo.platform.actiontab.PluginListActivity;
import com.dalrivo.platform.widget.HelpBubble;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The pager calls back here on swipes so the indicator dots follow, and the action-bar home button
 * closes the screen.
 */
public class ActionChooserActivity extends AbstractActivity implements
		ViewPager.OnPageChangeListener, AbstractActivity.ActionBarHomeListener {
	
	/**
	 * Set in onCreate to "gesture_" + hash + "_signature". It is used as a string-resource name to
	 * get the gesture's word in the title, both here and in HelpClickListener.
	 */
	private String gestureKey;
	/**
	 * Comes from the launching intent and is passed unchanged to ActionSettingActivity when a
	 * normal cell is tapped.
	 */
	private String gestureSignature;
	/**
	 * The action currently bound to the gesture, or null. A cell with the same name gets the
	 * selected icon and the highlighted background.
	 */
	private ActionEntity actionEntity;
	/**
	 * NONE makes taps open settings. HELP makes taps show a help bubble and every filled cell show
	 * the help marker. Adapters read it on each getView, so pages must be refreshed after it
	 * changes.
	 */
	private MarkState markState;
	private int currentPage;
	private ViewPager pager;
	private ViewGroup indicatorLayout;
	private FragmentStatePagerAdapter pagerAdapter;
	/**
	 * Private prefs file named after the package. It holds the first-visit flag, "plugin:<name>"
	 * marker keys, the MoreAction click flag and "new_action_feature".
	 */
	private SharedPreferences prefs;
	
	/**
	 * Only used as onCreate's working list; reloadPages builds its own local list instead.
	 */
	private final List<ActionEntity> entities;
	private final Comparator<ActionEntity> comparator;
	private static Logger logger = LoggerFactory.getLogger(ActionChooserActivity.class);
	
	public ActionChooserActivity() {
		super();

		this.entities = new ArrayList<>();
		
		this.comparator = new EntityComparator();
		this.pagerAdapter = null;
		this.markState = MarkState.NONE;
	}

	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_action_chooser);
		
		String packageName = this.getPackageName();
		this.pager = (ViewPager) this.findViewById(R.id.activity_action_chooser_pager);
		this.indicatorLayout = (ViewGroup) this.findViewById(R.id.activity_action_chooser_indicator);
		this.prefs = this.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		
		// On the first visit only, the flag is committed synchronously and a CANCEL_NOTIFI_ALARM
		// broadcast is sent through the application context. Later launches skip both steps.
		String spKey = "have_been_entered_action_chooser_board";
		boolean haveBeenEntered = this.prefs.getBoolean(spKey, false);
		if (!haveBeenEntered) {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(spKey, true);
			editor.commit();
			Intent cancelAlarmIntent=new Intent();
		     cancelAlarmIntent.setAction("com.dalrivo.intent.action.CANCEL_NOTIFI_ALARM");
		    SmartKey.getInstance().getApplicationContext().sendBroadcast(cancelAlarmIntent);    
		}
		
		Intent intent = this.getIntent();
		this.gestureSignature = intent.getStringExtra("gesture_signature");
		this.actionEntity = (ActionEntity)intent.getSerializableExtra("action_entity");

		this.setHomeAndUpListener(this);
		
		// The application object must implement DaoProvider, or this cast throws
		// ClassCastException.
		DaoProvider provider = (DaoProvider)this.getApplication();
		Repository<ActionEntity> aeDao = provider.getRepository(ActionEntity.class);
		
		this.entities.clear();
		this.entities.addAll(aeDao.queryAll());
		
		// Removing through the iterator keeps only STATE_INSTALLED rows without a
		// ConcurrentModificationException.
		Iterator<ActionEntity> iterator = this.entities.iterator();
		while(iterator.hasNext()){
			int state = iterator.next().getState();
			if(ActionEntity.STATE_INSTALLED!=state){
				iterator.remove();
			}
		}
		
		// Sorting happens before MoreAction is appended, so that entry always ends up last in the
		// sorted list.
		Collections.sort(this.entities, this.comparator);
		if(this.entities!=null && !this.entities.isEmpty()){
			// Stored MoreAction rows are gathered first and removed afterwards, because removing
			// inside the for-each would throw. A fresh entry with a random id is then appended.
			// Example: [A, More, B] becomes [A, B, More].
			ArrayList<ActionEntity>list = new ArrayList<ActionEntity>();
			for(ActionEntity ae:  this.entities){
				if(ae.getName().equals("com.belmelia.plugin.more.MoreAction")){
					list.add(ae);
				}
			}
			this.entities.removeAll(list);
				ActionEntity moreActionEntity = new ActionEntity();
				moreActionEntity.setId(UUID.randomUUID().toString());
				moreActionEntity.setName("com.belmelia.plugin.more.MoreAction");
				moreActionEntity.setNeedRoot(false);
				moreActionEntity.setState(ActionEntity.STATE_INSTALLED);
				moreActionEntity.setType(ActionEntity.TYPE_BUILTIN);
				this.entities.add(moreActionEntity);
		} 
		
		// n counts every candidate, while count counts only entities that are actually shown, so
		// hidden or unloadable classes take no grid slot.
		int n = this.entities.size(), count = 0;
		List<Fragment> pages = new ArrayList<Fragment>();
		FragmentManager fm = this.getSupportFragmentManager();
		this.pagerAdapter = new ActionPagerAdapter(fm, pages);
		this.indicatorLayout.removeAllViews();
		
		// Stays null until the first shown entity. At that point count is 0, 0 % 12 == 0 creates a
		// page, and addEntity never sees null.
		ActionPageFragment fragment = null;
		for(int index = 0; index < n; index ++){
			ActionEntity entity = this.entities.get(index);
			
			try {
				// An entity whose class cannot be loaded, or whose class is annotated
				// HiddenAction, is skipped silently.
				Class<?> clazz = Class.forName(entity.getName());
				HiddenAction hidden = clazz.getAnnotation(HiddenAction.class);
				if(hidden != null){
					continue;
				}
			}catch(ClassNotFoundException e){

				continue;
			}
			
			// Worked example: with 25 shown entities, counts 0, 12 and 24 each start a page. That
			// gives 3 pages holding 12, 12 and 1 cells, and 3 indicator dots.
			if((count ++) % 12 == 0){
				fragment = new ActionPageFragment();
				pages.add(fragment);
				
				View.inflate(this, R.layout.activity_action_chooser_page_indicator, this.indicatorLayout);
			}
			
			fragment.addEntity(entity);
		}
		
		
		// With zero or one page there is nothing to switch between, so the dot row is hidden.
		if(this.indicatorLayout.getChildCount() <= 1){
			this.indicatorLayout.setVisibility(View.GONE);
		}
		
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		String gesture = this.getIntent().getStringExtra("gesture_signature");
		// Example: if HashUtil.hash returns h, the key is "gesture_h_signature". ResourceUtils
		// turns that name into the string id placed between the "switch" and "feature" texts of
		// the title.
		this.gestureKey = String.format("%s%s", "gesture_", HashUtil.hash(gesture) + "_signature");
		String title = String.format("%s%s%s", this.getString(R.string.activity_app_chooser_switch), this.getString(ResourceUtils.getStringId(this.gestureKey)), this.getString(R.string.activity_app_chooser_feature));
		this.setTitle(title);		
		// Called directly once so the first dot is marked selected before any swipe.
		this.onPageSelected(this.currentPage);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrivo.platform_action_choose_update_fragment_pager");
		// Registered here and unregistered in onDestroy. The disable menu item sends this action
		// after removing a cell.
		this.registerReceiver(this.updateReceiver, filter);
	}
	@Override
	protected void onDestroy() {
     super.onDestroy();
     this.unregisterReceiver(this.updateReceiver);
	}
	/**
	 * Posting through a new Handler runs the rebuild after onReceive returns. The pager then jumps
	 * to item count % 12 - 1; for example, 3 pages give item 2.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dalrivo.platform_action_choose_update_fragment_pager".equals(intent.getAction())){
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							ActionChooserActivity.this.reloadPages();
							int lastPageIndex = ActionChooserActivity.this.pager.getAdapter().getCount() % 12;
								ActionChooserActivity.this.pager.setCurrentItem(lastPageIndex-1);
						}
					});
			}
		}
	};
	/**
	 * Only RESULT_OK results are handled. Request 88 comes from the shortcut menu item, 2 from a
	 * normal cell tap, and 42 from the MoreAction cell.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){
			switch(requestCode){
			// ActionSettingActivity must return the entity, gesture, package name and class name.
			// ShortcutItem uses the last two only for the launcher action's icon and label.
			case 88:
				ActionEntity ae = (ActionEntity) data.getSerializableExtra("action_entity");
				String gesture = data.getStringExtra("gesture_signature");
				String packageName = data.getStringExtra("package_name");
				String className = data.getStringExtra("class_name");
				ShortcutItem item = new ShortcutItem(this, gesture, ae, packageName, className);
				this.addShortcut(item);
				break;
			// A returned intent is acted on only when its component names ActionSettingActivity.
			case 2:
				if(null == data){
					break;
				}

				ComponentName cn = data.getComponent();
				if(null == cn){
					break;
				}

				if(ActionSettingActivity.class.getName().equals(cn.getClassName())){
					// Returns this screen's own launching intent as the OK result, so the caller
					// gets back its gesture_signature and action_entity extras before the screen
					// finishes.
					this.setResult(Activity.RESULT_OK, this.getIntent());
					
						Map<String, String> params = new HashMap<String, String>();
						params.put("ActionChooserActiviry", "ActionChooserActiviry");
						MobclickAgent.onEvent(this, "ActionChooserActiviry", params);
					this.finish();
				}
				break;
			case 42:
					// Rebuilds all pages from the store after the plugin list closes, then selects
					// a page the same way updateReceiver does.
					this.reloadPages();
					int lastPageIndex = ActionChooserActivity.this.pager.getAdapter().getCount() % 12;
							ActionChooserActivity.this.pager.setCurrentItem(lastPageIndex-1);

				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = false;
		switch(id){
		case android.R.id.home:
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Every finish path, including home, up and the settings result, plays the slide-out-to-right
	 * animation with no enter animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_out_to_right);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		
	}

	@Override
	public void onPageSelected(int index) {
		// Called by the pager on each page change and once from onCreate. Only the dot whose index
		// equals the page is marked selected.
		this.currentPage = index;
		this.pager.setCurrentItem(index, true);

		int n = this.indicatorLayout.getChildCount();
		for(int i = 0; i < n; i ++){
			View v = this.indicatorLayout.getChildAt(i);
			v.setSelected(i == index);
		}
	}
	
	//通过 INSTALL_SHORTCUT 广播创建桌面快捷方式
	private void addShortcut(ShortcutItem item){
		// The leading space is part of both the duplicate lookup and the shortcut name, so the
		// check matches titles created by this method.
		String label = " " + item.getLabel();
		if(this.isShortcutInstalled(label)){
			Toast.makeText(this, label + this.getString(R.string.activity_action_chooser_short_cut_is_install), Toast.LENGTH_SHORT).show();
		}else{
			String gesture = item.gesture;
			String action = item.name;
			
			
			// The shortcut targets ShortCutActionActivity explicitly by class name. It carries the
			// action's name as a string, not the entity, along with the gesture and a
			// short_cut_action start marker.
			Intent intent = new Intent("com.qihoo360.smartkey.receiver.ACTION");
			intent.setClassName(this, ShortCutActionActivity.class.getName());
			intent.putExtra("action_entity", action);
			intent.putExtra("gesture_signature", gesture);
			intent.putExtra("start_action", "short_cut_action");

			Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// "duplicate" set to false asks the launcher not to add a second copy of the same
			// shortcut.
			shortCutIntent.putExtra("duplicate", false);
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, item.getIcon());
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			
			this.sendBroadcast(shortCutIntent);
			
			// Records a MobclickAgent "short_cut" event with the gesture and the action name.
			// Nothing is recorded when the shortcut already existed.
			Map<String, String> data = new HashMap<String, String>();
			data.put("gesture", gesture);
			data.put("action", action);
			MobclickAgent.onEvent(this, "short_cut", data);
		}
		
	}
	// 查找 readPermission 与给定权限相同的第一个 ContentProvider 的 authority
	private String queryAuthority(Context context, String permission)
	  {
	    if (null == permission)
	    {
	      return null;
	    }
	    
	    // Scans every installed package's providers in the order PackageManager returns them. It
	    // returns null when the permission is null or no provider matches.
	    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
	    
	    if (null != packages)
	    {
	      for (PackageInfo packageInfo : packages)
	      {
	        ProviderInfo[] providers = packageInfo.providers;
	        if (null == providers) {
	          continue;
	        }
	        
	        for (ProviderInfo provider : providers)
	        {
	          if (permission.equals(provider.readPermission)) {
	            return provider.authority;
	          }
	        }
	      }
	    }
	    
	    return null;
	  }
	
	/**
	 * Looks for a launcher favorite whose title equals the given text exactly. The result is false
	 * when the cursor is null or empty, or when any exception is thrown and logged.
	 */
	public boolean isShortcutInstalled(String title){
	    try
	    {
	    ContentResolver cr = getContentResolver();
	    String authority = queryAuthority(this.getApplicationContext(), "com.android.launcher.permission.READ_SETTINGS");
	    Uri contentUri = Uri.parse("content://" + authority + "/favorites?notify=true");
	    
	    Cursor cursor = cr.query(contentUri, null, "title=?", new String[]{title}, null);
	      if ((cursor != null) && (cursor.getCount() > 0)) {
	        cursor.close();
	        return true;
	      }
	      if (cursor != null) {
	        cursor.close();
	      }
	      return false;
	    }
	    catch (Exception e)
	    {
	    	logger.error(e);
	    }
	    return false;
	}

	@Override
	public View[] getActionButtons() {
		LayoutInflater lf = this.getLayoutInflater();
		FrameLayout helpView = (FrameLayout)lf.inflate(R.layout.activity_action_chooser_help_navigation, null);
		Button quitHelpbtn =  (Button) helpView.findViewById(R.id.activity_action_choose_help_navigation_button);
		ImageButton helpImageButton = (ImageButton)helpView.findViewById(R.id.activity_action_choose_help_navigation_imagebutton);
		HelpClickListener helpListener = new HelpClickListener(this,helpImageButton,quitHelpbtn);
		quitHelpbtn.setOnClickListener(helpListener);
		helpImageButton.setOnClickListener(helpListener);
		
		return new View[] {helpView};
	}
	
	/**
	 * Rebuilds all pages from the store using the same filter, sort and paging as onCreate. Like
	 * onCreate, it strips stored MoreAction entries; unlike onCreate, it appends one even when no
	 * entity passed the filter.
	 */
	public void reloadPages() {
		DaoProvider provider = (DaoProvider)this.getApplication();
		Repository<ActionEntity> aeDao = provider.getRepository(ActionEntity.class);
		List<ActionEntity> entities = aeDao.queryAll();
		
		Iterator<ActionEntity> iterator = entities.iterator();
		while(iterator.hasNext()){
			ActionEntity ae = iterator.next();
			// Unlike onCreate, this drops non-installed rows and stored MoreAction rows in a
			// single pass.
			if(ActionEntity.STATE_INSTALLED != ae.getState() || ae.getName().equals("com.belmelia.plugin.more.MoreAction")){
				iterator.remove();
			}
		}
		
		Collections.sort(entities, this.comparator);
		ActionEntity moreActionEntity = new ActionEntity();
		moreActionEntity.setId(UUID.randomUUID().toString());
		moreActionEntity.setName("com.belmelia.plugin.more.MoreAction");
		moreActionEntity.setNeedRoot(false);
		moreActionEntity.setState(ActionEntity.STATE_INSTALLED);
		moreActionEntity.setType(ActionEntity.TYPE_BUILTIN);
		entities.add(moreActionEntity);
		
		int n = entities.size(), count = 0;
		List<Fragment> pages = new ArrayList<Fragment>();
		FragmentManager fm = this.getSupportFragmentManager();
		this.indicatorLayout.removeAllViews();
		
		ActionPageFragment fragment = null;
		for(int index = 0; index < n; index ++){
			ActionEntity entity = entities.get(index);
			
			try {
				Class<?> clazz = Class.forName(entity.getName());
				HiddenAction hidden = clazz.getAnnotation(HiddenAction.class);
				if(hidden != null){
					continue;
				}
			}catch(ClassNotFoundException e){

				continue;
			}
			
			if((count ++) % 12 == 0){
				fragment = new ActionPageFragment();
				pages.add(fragment);
				
				View.inflate(this, R.layout.activity_action_chooser_page_indicator, this.indicatorLayout);
			}
			
			fragment.addEntity(entity);
		}
		
		// The adapter is built after the page list is filled. Handing the pager a new adapter
		// replaces every old page.
		this.pagerAdapter = new ActionPagerAdapter(fm, pages);
		if(this.indicatorLayout.getChildCount() <= 1){
			this.indicatorLayout.setVisibility(View.GONE);
		}
		
		this.pager.setAdapter(this.pagerAdapter);
	}
	
	/**
	 * Each click toggles help mode. From NONE it hides the help icon, shows the quit button and
	 * sets HELP; from HELP it does the reverse.
	 */
	private static final class HelpClickListener implements View.OnClickListener{
		private final ImageButton helpImageButton;
		private final Button quitHelpButton;
		private ActionChooserActivity activity;
		
		public HelpClickListener(ActionChooserActivity activity, ImageButton helpImageButton,Button quitHelpButton ) {
			super();
			this.activity = activity;
			this.helpImageButton = helpImageButton;
			this.quitHelpButton = quitHelpButton;
		}
		
		@Override
		public void onClick(View v){
			//单击统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("chooseHelp", "chooseHelp");
			MobclickAgent.onEvent(this.activity, "chooseHelp", map);
			this.activity.setTitle(String.format("%s%s%s", this.activity.getString(R.string.activity_app_chooser_switch),this.activity.getString(ResourceUtils.getStringId(this.activity.gestureKey)), this.activity));
			// Sets the title back to the same switch + gesture word + feature text that onCreate
			// builds.
			this.activity.setTitle(String.format("%s%s%s", this.activity.getString(R.string.activity_app_chooser_switch),this.activity.getString(ResourceUtils.getStringId(this.activity.gestureKey)), this.activity.getString(R.string.activity_app_chooser_feature)));
			ActionPagerAdapter pagerAdapter = (ActionPagerAdapter) this.activity.pager.getAdapter();
			if(this.helpImageButton.getVisibility() == View.VISIBLE){
				this.helpImageButton.setVisibility(View.INVISIBLE);	
				this.quitHelpButton.setVisibility(View.VISIBLE);
				this.activity.markState = MarkState.HELP;
			}else{
				this.helpImageButton.setVisibility(View.VISIBLE);
				this.quitHelpButton.setVisibility(View.GONE);
				this.activity.markState = MarkState.NONE;
			}
			// Refreshes every page, not just the visible one, so all grids redraw with the new
			// markState.
			for(Fragment fragment: pagerAdapter.fragments){
				ActionPageFragment page = (ActionPageFragment)fragment;
				// A page not started yet has no adapter; its onStart builds one that reads markState.
				if(page.adapter != null){
					page.adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	/**
	 * getItemPosition returns POSITION_NONE, so the pager treats every page as stale on a data
	 * change and recreates it instead of reusing it.
	 */
	private static final class ActionPagerAdapter extends FragmentStatePagerAdapter {
		
		private List<Fragment> fragments;
		private FragmentManager fragmentManager = null;
		
		public ActionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			
			this.fragmentManager = fm;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return this.fragments.get(index);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * If the left class fails to load, the result is -1; if only the right class fails, it is 1.
	 * When both load, PluginManager decides the order. Example: compare(missing, X) gives -1 and
	 * compare(X, missing) gives 1.
	 */
	private static final class EntityComparator implements Comparator<ActionEntity> {
		private final PluginManager pluginManager;
		
		public EntityComparator(){
			this.pluginManager = PluginManager.getInstance();
		}

		@Override
		public int compare(ActionEntity lhs, ActionEntity rhs) {
			int ret = -1;
			Class<Action<?>> leftActionClass;
			Class<?> rightClass;
			try{
				@SuppressWarnings("unchecked")
				Class<Action<?>> leftClass = (Class<Action<?>>) Class.forName(lhs.getName());
				leftActionClass = leftClass;
				// Switching ret to 1 once the left class has loaded is what makes a failure on the
				// right class return 1 instead of -1.
				ret = 1;
				rightClass = Class.forName(rhs.getName());
			}catch(Exception e){
				return ret;
			}
			@SuppressWarnings("unchecked")
			Class<Action<?>> rightActionClass = (Class<Action<?>>) rightClass;
			ret = this.pluginManager.compare(leftActionClass, rightActionClass);
			
			return ret;
		}
	}
	
	/**
	 * The holder stores itself as the view's tag, so recycled views reuse their looked-up children
	 * instead of searching again.
	 */
	private static final class GridItemHolder {
		private final View root;
		private final ImageView icon;
		private final TextView label;
		private final ImageView marker;
		
		public GridItemHolder(View view) {
			view.setTag(this);
			this.root = view;
			this.icon = (ImageView)view.findViewById(R.id.activity_action_chooser_grid_item_icon);
			this.label = (TextView)view.findViewById(R.id.activity_action_chooser_grid_item_label);
			this.marker = (ImageView) view.findViewById(R.id.activity_action_chooser_grid_item_marker);
		}
	}
	
	/**
	 * Captures the resource ids once per onStart. Both ids are 0 when no descriptor exists for the
	 * name, and the icon is the selected variant when the name matches the activity's current
	 * action.
	 */
	private static final class ActionCell {
		private final String name;
		private final Action.ActionDescriptor<?, ?> descriptor;
		private final int labelRes;
		private final int iconRes;
		private final ActionEntity entity;
		
		public ActionCell(ActionChooserActivity activity, ActionEntity ae) {
			this.entity = ae;
			this.name = ae.getName();
			ActionEntity currentEntity = activity.actionEntity;
			
			this.descriptor = ActionDescriptors.getDescriptor(this.name);
			if(null == this.descriptor){
				labelRes = 0;
				iconRes = 0;
			}else{
				this.labelRes = this.descriptor.getLabel();
				if(null != currentEntity && currentEntity.getName().equals(this.name)){
					this.iconRes = this.descriptor.getSelectedIcon();
				}else{
					this.iconRes = this.descriptor.getIcon();
				}
			}
		}
	}
	
	/**
	 * getCount is always 12, so every page shows a full grid; positions beyond the cell list are
	 * drawn as blank cells.
	 */
	private static final class ActionGridAdapter extends BaseAdapter {
		private final List<ActionCell> cells;
		private final ActionChooserActivity activity;
		private final ActionPageFragment fragment;
		public ActionGridAdapter(ActionChooserActivity activity, ActionPageFragment fragment , List<ActionCell> list) {
			this.cells = list;
			this.activity = activity;
			this.fragment = fragment;
		}
		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			Object cell = null;
			try{
				cell = this.cells.get(position);
			}catch(IndexOutOfBoundsException e){
			}
			return cell;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder vh = null;
			
			if(null == convertView){
				// A quarter of the grid height fills four rows of three columns. Example: an 800px
				// grid gives 200px cells. Before layout the height is 0, so MATCH_PARENT is used
				// instead.
				int height = this.fragment.gridView.getHeight() / 4;
				if(height <= 0){
					height = GridView.LayoutParams.MATCH_PARENT;
				}
				
				convertView = View.inflate(this.fragment.getActivity(), R.layout.activity_action_chooser_grid_item, null);
				AbsListView.LayoutParams lp = new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT, height);
				convertView.setLayoutParams(lp);
				
				vh = new GridItemHolder(convertView);
			}else{
				vh = (GridItemHolder) convertView.getTag();
			}
			
			// For a blank position, cells.get throws IndexOutOfBoundsException, and the catch
			// below clears the recycled view.
			try{
				ActionCell item = this.cells.get(position);
				if(item.iconRes != 0){
					vh.icon.setImageResource(item.iconRes);
				}else{
					vh.icon.setImageResource(0);
				}
				
				if(item.labelRes != 0){
					vh.label.setText(item.labelRes);
				}else{
					vh.label.setText(R.string.empty);
				}
				
				// The marker is shown while prefs contain "plugin:<name>"; tapping the cell
				// removes that key.
				String key = "plugin:"+item.entity.getName();
				if(this.activity.prefs.contains(key)){
					vh.marker.setVisibility(View.VISIBLE);
				}else{
					vh.marker.setVisibility(View.GONE);
				}
				
				// Visibility is restored because a recycled view may previously have been a blank
				// cell.
				vh.icon.setVisibility(View.VISIBLE);
				vh.label.setVisibility(View.VISIBLE);
				
				// The plain selector is set first, so a recycled view loses any earlier highlight
				// unless this cell is the current action.
				vh.root.setBackgroundResource(R.drawable.list_selector);
				if(this.activity.actionEntity != null && (item.name.equals(this.activity.actionEntity.getName()))){
						vh.root.setBackgroundResource(R.color.list_view_item_background_selected);
				}
				
				// The MoreAction cell keeps its marker until the first tap on it sets this flag.
				boolean isClickMore = this.activity.prefs.getBoolean("IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH", false);
				if(item.name.equals("com.belmelia.plugin.more.MoreAction") && !isClickMore){
					vh.marker.setVisibility(View.VISIBLE);
				}
				
				// In HELP mode every filled cell drops the highlight and shows the help image in
				// its marker slot.
				switch(this.activity.markState){
				case HELP:
					vh.root.setBackgroundResource(R.drawable.list_selector);
					vh.marker.setVisibility(View.VISIBLE);
					vh.marker.setImageResource(R.drawable.activity_action_choose_help);
					break;
				default:
					break;
				}

			}catch(IndexOutOfBoundsException e){
				vh.icon.setVisibility(View.GONE);
				vh.label.setVisibility(View.GONE);
				vh.marker.setVisibility(View.GONE);
				vh.root.setBackgroundResource(R.color.list_view_item_background_default);
			}
			
			return convertView;
		}

	}
	
	/**
	 * A page receives up to 12 entities through addEntity before it is shown. onStart turns them
	 * into cells and a new adapter, and the grid picks that adapter up during its next measure
	 * pass.
	 */
	public static final class ActionPageFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private GridView gridView;
		private ActionGridAdapter adapter;
		private final List<ActionEntity> entities = new ArrayList<>();
		
		public ActionPageFragment() {
			super();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Goes through adapter.getItem, which returns null for blank cells, so taps on empty
			// slots do nothing.
			Object clicked = parent.getItemAtPosition(position);
			if(null != clicked){
				ActionCell item = (ActionCell) clicked;
				ActionChooserActivity ctx = (ActionChooserActivity) this.getActivity();
				boolean isClickMore = ctx.prefs.getBoolean("IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH", false);
				// In NONE mode the MoreAction cell opens PluginListActivity (request 42), and any
				// other cell opens ActionSettingActivity (request 2) with a slide-up animation. In
				// HELP mode a bubble is shown instead.
				if(ctx.markState == MarkState.NONE){
					if("com.belmelia.plugin.more.MoreAction".equals(item.entity.getName())){
						if(isClickMore ==false){
							ctx.prefs.edit().putBoolean("IS_CLICK_MORE_ADD_MEIZITU_ADD_SEARCH", true).commit();
						}
						Intent intent = new Intent(ctx,PluginListActivity.class);
						ctx.startActivityForResult(intent, 42);
					}else{
						String gesture = ctx.gestureSignature;
						
						Intent intent = new Intent(ctx, ActionSettingActivity.class);
						intent.putExtra("action_entity", item.entity);
						intent.putExtra("gesture_signature", gesture);
						ctx.startActivityForResult(intent, 2);
						ctx.overridePendingTransition(R.anim.activity_in_from_bottom, 0);

						// Drops every pref key that starts with "plugin:" and contains "plugin:"
						// plus the tapped name, which clears that cell's marker. The removals are
						// committed together after the loop.
						SharedPreferences.Editor editor = ctx.prefs.edit();
						Set<String> keys = ctx.prefs.getAll().keySet();
						for(String key: keys){
							if(key.startsWith("plugin:") && key.contains("plugin:"+item.name)){ 
								editor.remove(key);					
								ActionChooserActivity.ActionPageFragment.this.adapter.notifyDataSetChanged();
							}
						}
						editor.commit();
					}
				}else{
					int[] xy = new int[2];
					view.getLocationOnScreen(xy);
					HelpBubble bubble = new HelpBubble(ctx);
					bubble.setContentView(this.buildHelpBubble(item));
					
					this.showHelpBubble(bubble, view);
				}
			}
			
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// One-pixel spacing over the divider-colored background draws the grid lines, and the
			// transparent selector hides the pressed highlight. The adapter is assigned in
			// onMeasure because onStart, which builds it, runs after onCreateView.
			this.gridView = new GridView(this.getActivity()){
				{
					this.setNumColumns(3);
					this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					this.setBackgroundResource(R.color.list_view_divider);
					this.setHorizontalSpacing(1);
					this.setVerticalSpacing(1);
					this.setVerticalScrollBarEnabled(false);
					this.setHorizontalScrollBarEnabled(false);
					this.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
					this.setSelector(new ColorDrawable(Color.TRANSPARENT));
				}

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					this.setAdapter(ActionPageFragment.this.adapter);
				}
			};

			this.gridView.setOnItemClickListener(this);
			this.gridView.setOnItemLongClickListener(this);
			// The context menu appears only when onItemLongClick returns false, which it does just
			// for filled cells in NONE mode.
			registerForContextMenu(this.gridView);

			return this.gridView;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo){
			// The MoreAction cell gets its own menu. A plugin whose priority reaches
			// Integer.MAX_VALUE gets the menu with the disable option, and every other action gets
			// the plain menu.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MenuInflater inflater = new MenuInflater(v.getContext());
			
			ActionCell item = (ActionCell) adapter.getItem(info.position);
			if("com.belmelia.plugin.more.MoreAction".equals(item.entity.getName())){
				inflater.inflate(R.menu.context_action_chooser_activty_more,  menu);
			}else{
				boolean isCustom = false;
				ActionEntity entity = item.entity;
				PluginInfo pluginInfo = PluginManager.getPluginInfo(entity.getName());
				if(null != pluginInfo){
					if(pluginInfo.getPriority() >= Integer.MAX_VALUE){
						isCustom = true;
					}
				}
				
				if(isCustom){
					inflater.inflate(R.menu.context_action_chooser_activity_with_disable_option, menu);	
				}else{
					inflater.inflate(R.menu.context_action_chooser_activity, menu);
				}
			}
			
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		
		@Override
		public void onDestroy() {
			this.unregisterForContextMenu(this.gridView);
			super.onDestroy();
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// Every page registered its grid, and context item selections are offered to each
			// fragment in turn. Checking against the current pager item lets only the visible page
			// handle the selection.
			final ActionChooserActivity ctx = (ActionChooserActivity) this.getActivity();
			int idx = ctx.pager.getCurrentItem();
			final ActionPagerAdapter pagerAdapter = (ActionPagerAdapter) ctx.pager.getAdapter();
			if(pagerAdapter.getItem(idx) != this){
				return super.onContextItemSelected(item);
			}
			
			int id = item.getItemId();
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final ActionCell cell = (ActionCell) this.adapter.getItem(menuInfo.position);
			View anchor = menuInfo.targetView;
			
			if(null == cell){
				return super.onContextItemSelected(item);
			}
			
			// Shows the same help bubble a HELP-mode tap would, anchored at the long-pressed cell.
			if(R.id.menu_action_chooser_activity_help_look == id){
				int[] xy = new int[2];
				anchor.getLocationOnScreen(xy);
				
				HelpBubble bubble = new HelpBubble(ctx);
				bubble.setContentView(this.buildHelpBubble(cell));
				
				this.showHelpBubble(bubble, anchor);
				
			}else if(R.id.menu_action_chooser_activity_short_cut == id){
				// The shortcut gets its own "S:" + random UUID gesture rather than the current
				// gesture. ActionSettingActivity returns it with request 88, which leads to
				// addShortcut.
				String gesture = "S:"+ UUID.randomUUID().toString();
				Intent intent = new Intent(ctx, ActionSettingActivity.class);
				intent.putExtra("action_entity", cell.entity);
				intent.putExtra("gesture_signature", gesture);
				ctx.startActivityForResult(intent, 88);
				ctx.overridePendingTransition(R.anim.activity_in_from_bottom, 0);
			}else if(R.id.menu_action_chooser_activity_disable == id){
				// The cell is removed from this page right away. The broadcast then makes the
				// activity rebuild every page from the store.
				ActionDisabler.disableAction(ctx, cell.entity.getName());
				adapter.cells.remove(menuInfo.position);
				adapter.notifyDataSetChanged();
				Intent updatePager = new Intent("com.dalrivo.platform_action_choose_update_fragment_pager");
				updatePager.putExtra("action_name", cell.entity.getName());
				ctx.sendBroadcast(updatePager);
				
			}
			return super.onContextItemSelected(item);
		}
		
		/**
		 * Cells are rebuilt on every start, so icons and labels follow the current descriptors and
		 * the current action.
		 */
		@Override
		public void onStart() {
			super.onStart();
			
			List<ActionCell> items = new ArrayList<ActionCell>();
			ActionChooserActivity activity = (ActionChooserActivity) this.getActivity();
			
			for(ActionEntity ae: this.entities){
				ActionCell item = new ActionCell(activity, ae);
				// Read again for each entity, so once the flag is written, later entities skip the
				// block. The flag plus the "plugin:<name>" marker key are committed only the first
				// time an entity named "new_action_feature" appears.
				boolean isNew = activity.prefs.contains("new_action_feature");
				if(!isNew){
					if ("new_action_feature".equals(ae.getName())) {
						String key = "plugin:" + ae.getName();
						activity.prefs.edit()
							.putBoolean(key, false)
							.putBoolean("new_action_feature", true)
							.commit();
					}
				}
					items.add(item);
				}
			adapter = new ActionGridAdapter(activity, this, items);
		}
		
		public void addEntity(ActionEntity entity) {
			this.entities.add(entity);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returning true consumes the long press, which suppresses the context menu. That
			// happens for blank cells and in HELP mode; a filled cell in NONE mode returns false.
			boolean ret = true;
			Object pressed = parent.getItemAtPosition(position);
			if(null != pressed){
				ActionCell cell = (ActionCell) pressed;
				ActionChooserActivity ctx = (ActionChooserActivity) this.getActivity();
				
				if(null == cell || ctx.markState != MarkState.NONE){
					return ret;
				}
				
				ret = false;
			}
			
			return ret;
		}

		/**
		 * The description comes from the cell's descriptor, and the text wraps at half the screen
		 * width; a 1080px screen gives 540px.
		 */
		private View buildHelpBubble(ActionCell item){
			
			Activity ctx = this.getActivity();
			Point screen = new Point();
			
			LayoutInflater inflater = ctx.getLayoutInflater();
			View bubble = inflater.inflate(R.layout.activity_action_chooser_help_bubble, null);
			TextView desc = (TextView) bubble.findViewById(R.id.activity_action_chooser_help_bubble_desc);
	
			final WindowManager wm = SystemServices.getWindowManager(ctx);
			wm.getDefaultDisplay().getSize(screen);
			
			desc.setText(this.getString(item.descriptor.getDescription()));
			desc.setMaxWidth(screen.x >> 1);
			
			return bubble;
		}
		/**
		 * The bubble goes above the anchor, with the down arrow, when the anchor's center lies
		 * below the grid's vertical middle, and below it otherwise. Horizontally it is centered
		 * when the anchor center is within one anchor width of the screen center. Otherwise it is
		 * pinned 20px from the left or right edge. Example: screen 1080, anchor at x 0 and width
		 * 360 gives deltaX 360, so x = 20.
		 */
		private void showHelpBubble(HelpBubble bubble, View anchor){
			ViewGroup parent = (ViewGroup) anchor.getParent();
			Activity ctx = this.getActivity();
			
			int[] anchorXY = new int[2];
			anchor.getLocationOnScreen(anchorXY);
			
			int[] parentXY = new int[2];
			parent.getLocationOnScreen(parentXY);
			Rect bounds = new Rect(anchorXY[0], anchorXY[1], anchorXY[0] + anchor.getWidth(), anchorXY[1] + anchor.getHeight());
			
			int w = bubble.getBubbleWidth();
			int h = bubble.getBubbleHeight();
			
			Point screen = new Point();
			WindowManager wm = SystemServices.getWindowManager(ctx);
			wm.getDefaultDisplay().getSize(screen);
			
			View root = bubble.getContentView();
			View down = root.findViewById(R.id.activity_action_chooser_help_bubble_anchor_down);
			View up = root.findViewById(R.id.activity_action_chooser_help_bubble_anchor_up);
			
			int x = 0, y = 0, oX = 0, oY = 0, deltaX = 0;
			int hCenter = screen.x >> 1;
			int vCenter = parentXY[1] + (parent.getHeight() >> 1);
			
			oX = anchorXY[0] + (anchor.getWidth() >> 1);
			oY = anchorXY[1] + (anchor.getHeight() >> 1);
			
			deltaX = hCenter - oX;
			
			View arrow;
			if(oY > vCenter){
				y = bounds.top - h;
				arrow = down;
			}else{
				y = bounds.bottom;
				arrow = up;
			}
			
			arrow.setVisibility(View.VISIBLE);
			arrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if(oY <= vCenter){
				y -= arrow.getMeasuredHeight();
			}
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
			
			if(Math.abs(deltaX) < anchor.getWidth()){
				x = (screen.x - w) >> 1;
				// The arrow's left margin lines the arrow up with the anchor's center inside the
				// bubble. For example, in the left-pinned case it is half the anchor width minus
				// half the arrow width minus 20.
				lp.leftMargin = (w >> 1) - (arrow.getMeasuredWidth() >> 1);
			}else if(deltaX > 0){
				x = 20;
				lp.leftMargin = (anchor.getWidth() >> 1) - (arrow.getMeasuredWidth() >> 1) - 20;
			}else if(deltaX < 0){
				x = (screen.x - w - 20);
				lp.leftMargin = w - (anchor.getWidth() >> 1) - (arrow.getMeasuredWidth() >> 1) +20;
			}else{
				x = (screen.x - w) >> 1;
				lp.leftMargin = (w >> 1) - (arrow.getMeasuredWidth() >> 1);
			}

			bubble.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}
	
	/**
	 * Shared mode read by grid rendering, taps and long presses.
	 */
	private enum MarkState{
		NONE,
		
		HELP
	}
	
	/**
	 * The label and icon are resolved once and cached. A null name uses the app's launcher icon
	 * and name; the launcher action uses the target app's icon and label from packageName and
	 * className; anything else uses its descriptor's selected icon and label.
	 */
	private static final class ShortcutItem{
		private final Activity activity;
		private final String gesture;
		private final String name;
		private final String packageName;
		private final String className;
		private final ActionEntity entity;
		private Bitmap iconCache;
		private String labelCache;
		
		public ShortcutItem(ActionChooserActivity activity, String gesture, ActionEntity ae, String packageName, String className){
			this.activity = activity;
			this.gesture = gesture;
			this.entity = ae;
			this.name = entity.getName();
			this.packageName = packageName;
			this.className = className;
		}
	
		public Bitmap getIcon() {
			Bitmap icon = null;
			
			if(null != this.iconCache){
				icon = this.iconCache;
			}else{
				Resources res = this.activity.getResources();
				Drawable drawable = null;
				if(name == null){
					drawable = res.getDrawable(R.drawable.ic_launcher);
				}else if(name != null && !name.equals("") && name.equals("com.belmelia.plugin.launcher.LauncherAction")){
					drawable = (LauncherUtils.getAppIcon(this.packageName, this.className));
				}else{
					drawable = res.getDrawable(ActionDescriptors.getDescriptor(name).getSelectedIcon());
					
				}
				
				if(null != drawable){
					// The resolved drawable must be a BitmapDrawable, or this cast throws
					// ClassCastException.
					BitmapDrawable bd = (BitmapDrawable) drawable;
					this.iconCache = bd.getBitmap();
				}
				icon = this.iconCache;		
			}
			
			return icon;
		}
		public String getLabel() {
			String label = null;
			if(null != this.labelCache){
				label = this.labelCache;
			}else{
				Resources res = this.activity.getResources();
				if(name == null){
					this.labelCache =  this.activity.getString(R.string.app_name);
				}else if(name != null && !name.equals("") && name.equals("com.belmelia.plugin.launcher.LauncherAction")){
					this.labelCache =  LauncherUtils.getAppLabel(this.packageName, this.className);
				}else{
					this.labelCache =  res.getString(ActionDescriptors.getDescriptor(name).getLabel());
				}
				label = this.labelCache;
			}
			
			return label;
		}
	}
}
