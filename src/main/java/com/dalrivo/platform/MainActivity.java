/*
 * Decides where a cold start goes. It first copies several remote config values into the
 * HomeActivity preferences, then checks a launch marker in the preferences named after the
 * package. With the marker, it routes to HomeActivity or a one-time device tutorial. Without it,
 * it starts the first declared GuideActivity subclass and requests a home-screen shortcut.
 * onDataReceived clears the cached keys when the SDK delivers data, and the activity finishes
 * after routing.
 */
package com.dalrivo.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.Manufacturer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用入口类
 * 注意：该类不是主类，主Activity类为HomeActivity;MainActivity类中只有判断是否为首次启动，如果是第一次启动则跳转到引导界面
 * @see HomeActivity
 * @see GuideActivity
 */

public class MainActivity extends AbstractActivity implements UmengOnlineConfigureListener{
	
	private final static Logger log = LoggerFactory.getLogger(MainActivity.class);

	@Override
	public void onDataReceived(JSONObject data) {
		// Only a non-null payload clears the three keys. onCreate writes a key back only when the
		// SDK returns a non-empty value, so a cleared key stays absent until a later launch reads
		// one.
		if(data != null){
			//如果有友盟服务推送配置，清除之前存储社区Banner配置
			SharedPreferences sp = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("eventConfig");
			//从配置中删除banner地址
			editor.remove("banner_url");
			//从配置中删除应用下载地址
			editor.remove("app_download_url");
			editor.commit();
			
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences umsp = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
		
		String channel = SmartKey.getInstance().getMetaDataString("UMENG_CHANNEL");
	
		//友盟的在线参数配置控制
		MobclickAgent.updateOnlineConfig(this);
		// The listener is registered right after requesting the update so onDataReceived can react
		// when the result arrives; the reads below do not wait for it.
		MobclickAgent.setOnlineConfigureListener(this);

		//异步获取在线参数配置结果
		
		//存储社区Banner配置
		String eventConfig = MobclickAgent.getConfigParams(this.getApplicationContext(), "eventConfig");
		// A null or empty value never overwrites what was stored earlier; the same rule applies to
		// the two reads below.
		if(eventConfig != null && !"".equals(eventConfig)){
			umsp.edit().putString("eventConfig", eventConfig).commit();
		}
		
		//图片地址以渠道名为关键字获取
		//存储banner地址到sharedPreferences
		String bannerUrl = MobclickAgent.getConfigParams(this.getApplicationContext(), channel);
		if(bannerUrl != null && !"".equals(bannerUrl)){
			umsp.edit().putString("banner_url", bannerUrl).commit();
		}
		
		//存储banner下载应用地址到sharedPrefernces
		String downloadAppUrl = MobclickAgent.getConfigParams(this.getApplicationContext(), "app_download_url");
		if(downloadAppUrl != null && !"".equals(downloadAppUrl)){
			umsp.edit().putString("app_download_url", downloadAppUrl).commit();
		}
		
		
		//判断是否已经启动过，判断是否有指定的key存在sharedPreferences
		String pkg = getPackageName();
		// This preference file is separate from the HomeActivity one used above, and nothing in
		// this activity writes the launch marker.
		SharedPreferences sp = getSharedPreferences(pkg, Context.MODE_PRIVATE);
		if(sp != null && sp.contains("launch-once-v1.12")){
			//系统版本号以V6开头时直接进入主界面
			if (Build.VERSION.INCREMENTAL.startsWith("V6")) {
				startActivity(new Intent(this, HomeActivity.class));
			//小米
			} else if(Manufacturer.XIAOMI && !sp.contains("xiaomi_launch-set")){
				// The flag is written before the tutorial starts so it shows only once; on later
				// launches this branch is skipped and the remaining checks run.
				sp.edit().putBoolean("xiaomi_launch-set", true).commit();
				startActivity(new Intent(this, XiaomiTutorialActivity.class));
			}
			//华为3x
			else if(Manufacturer.HUAWEI){
				String model = android.os.Build.MODEL;
				// Only models whose name contains HUAWEI G750 get the tutorial, and only once;
				// other Huawei models go straight to HomeActivity.
				if(model.contains("HUAWEI G750")){
					if(!sp.contains("huawei_launch-set")){
						sp.edit().putBoolean("huawei_launch-set", true).commit();
						startActivity(new Intent(this, Huawei3XTutorialActivity.class));
					} else{
						startActivity(new Intent(this, HomeActivity.class));
					}
				} else{
					startActivity(new Intent(this, HomeActivity.class));
				}
			}
			else{
				startActivity(new Intent(this, HomeActivity.class));
			}
		} else{
			PackageManager pm = this.getPackageManager();
			try{
				PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
				ActivityInfo[] activities = pkgInfo.activities;
				// Manifest order decides which activity is used: the first class assignable to
				// GuideActivity, including GuideActivity itself, is started and the loop stops.
				for(ActivityInfo ai : activities){
					try{
						Class<?> clazz = Class.forName(ai.name);
						if(GuideActivity.class.isAssignableFrom(clazz)){
							startActivity(new Intent(this, clazz));
							createShortcut();
							break;
						}
					} catch(ClassNotFoundException e){
						//无法加载的类，跳过
					}
				}
			} catch(PackageManager.NameNotFoundException e){
				// Looking up this app's own package failing is turned into an unchecked exception,
				// which aborts onCreate.
				throw new RuntimeException("GuideActivity not found");
			}
		}
		// Runs on every routing path so this entry screen does not stay in the back stack.
		finish();
	}
	
	/**
	 * 创建桌面快捷方式
	 */
	private void createShortcut(){
		String appName = getString(R.string.app_name);
		// Matches by title only, so any shortcut with the same app name counts as installed.
		if(isShortcutInstalled(appName)){
			Toast.makeText(this, appName+getString(R.string.activity_action_chooser_short_cut_is_install),
					Toast.LENGTH_SHORT).show();
		} else{
			// The shortcut launches MainActivity again, so tapping it repeats the routing above.
			final Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			final Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 是否允许重复创建
			shortCutIntent.putExtra("duplicate", false);
			// 名字
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			// 传递图标参数，通过Intent.ShortcutIconResource生成ShortcutIconResource对象
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
					R.drawable.ic_launcher);
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 传递Intent参数
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			// 发送广播
			sendBroadcast(shortCutIntent);
		}
	}
	
	/**
	 * 判断桌面是否已添加快捷方式
	 * @param name 快捷方式名称
	 * @return 已添加返回true
	 */
	public boolean isShortcutInstalled(String name) {  
	    boolean result = false;  
	    
	    //华为G750屏蔽快捷方式显示
	   if(android.os.Build.MODEL.contains("HUAWEI G750")){
		   // Returning false here means createShortcut always sends the broadcast on this model
		   // and never shows the toast.
		   return false;
	   } 

	    try {  
	        ContentResolver cr = getContentResolver();  
	        String authority = findLauncherAuthority(getApplicationContext(),"com.android.launcher.permission.READ_SETTINGS");
	        final Uri contentUri = Uri.parse("content://" + authority +"/favorites?notify=true");  
	        // Any row in the favorites table with this title makes the result true.
	        Cursor cursor = cr.query(contentUri, null, "title=?", new String[] { name }, null);  
	        if (cursor != null && cursor.getCount() > 0) {  
	            result = true;  
	        }  
	    } catch (Exception e) {   
	        // Any failure, such as a missing provider, is logged and reported as not installed, so
	        // a shortcut is then requested.
	        log.error(e);
	    }  
	    return result;  
	}
	
	/**
	 * 获取launcher的authority
	 * 
	 */
	private String findLauncherAuthority(Context context, String permission)
	{
		String authority = null;
		if (permission == null) {
			return null;
		}
		{
			// Returns the authority of the first provider, across all installed packages, whose
			// read permission equals the given string, or null when none matches.
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (packages != null) {
				Iterator<PackageInfo> iterator = packages.iterator();
				while (iterator.hasNext()) {
					ProviderInfo[] infos = iterator.next().providers;
					if (infos != null) {
						int len = infos.length;
						for (int i = 0; i < len; i++) {
							ProviderInfo provider = infos[i];
							if (!permission.equals(provider.readPermission)) {
								continue;
							}
							return provider.authority;

						}
					}
				}
			}
		}
		return authority;
	}
	
}
