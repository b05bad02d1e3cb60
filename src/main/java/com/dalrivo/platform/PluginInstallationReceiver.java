/*
 * Drives the plugin lifecycle from broadcasts: install and uninstall requests, their
 * cancellations, finished downloads and newly added packages. When a plugin depends on an external
 * app that is missing, installPlugin enqueues a Wi-Fi-only DownloadManager job. It records entity
 * id to download id in the static downloadTaskMap and writes the same JSON to "<downloadId>.dep"
 * and "<package>.install" in the cache dir. The download-complete branch reads the .dep file to
 * launch the APK installer; the package-added branch reads the .install file to mark the plugin
 * installed, report statistics and delete both files. Entity state changes and result broadcasts
 * are posted to a main-looper handler, some after 1500 ms, and installed plugins are flagged in
 * shared preferences under "plugin:<name>".
 */
package com.dalrivo.platform;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginManager;
import com.dalrivo.framework.util.HashUtil;
import com.dalrivo.framework.util.LauncherUtils;
import com.dalrivo.framework.util.StreamUtils;
import com.dalrivo.platform.actiontab.PluginListActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class PluginInstallationReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(PluginInstallationReceiver.class);
    /**
     * Static so entries outlive any single receiver instance. Keys are ActionEntity ids and values
     * are DownloadManager ids. Entries are added on enqueue and removed on completion or install
     * cancellation; isDownloading and the duplicate check in installPlugin read it.
     */
    private static Map<String, Long> downloadTaskMap = new HashMap<String, Long>(); //download task list
    /**
     * Runnables posted here run on the main thread in posting order, after the current onReceive
     * returns; every entity update and result broadcast in this class goes through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The map only holds downloads enqueued by this process; a completion the map doesn't
            // know still falls through to installDownloadedPlugin below.
            if (downloadTaskMap!=null && downloadTaskMap.size()>0) {
                // -1 is used when the broadcast carries no download id.
                Long requestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadTaskMap.containsValue(requestId)) {
                  // Matching keys are collected into a separate list first, so the map is not
                  // modified while its entry set is being walked.
                  ArrayList<String> keys = findKeysByValue(downloadTaskMap,requestId);
                  Iterator<String> iterator = keys.iterator();
                  SmartKey ctx = SmartKey.getInstance();
                  final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
                  while(iterator.hasNext()) {
                      String key = iterator.next();
                      log.debug("[mark-cj]Remove download task, state = DownloadManager.ACTION_DOWNLOAD_COMPLETE, key = "+ key + ", current downloadTaskMap size = " + downloadTaskMap.size()+", downloadTaskMap content : " + downloadTaskMap.toString());
                      // Removing the key here, synchronously, makes isDownloading return false
                      // before the posted state update below runs.
                      downloadTaskMap.remove(key);
                  }//end of while
                  // A second iterator over the same key list is handed to the runnable, so the
                  // DOWNLOADED updates happen later on the main thread for exactly the keys
                  // removed above.
                  final Iterator<String> iter = keys.iterator();
                  handler.post(new Runnable() {
                      public void run() {
                          while(iter.hasNext()) {
                              final ActionEntity entity = aeDao.findById(iter.next());
                              entity.setState(ActionEntity.STATE_DOWNLOADED);
                              aeDao.update(entity);
                          }
                      }
                  });
                }
            }
          // Runs for every completion broadcast, tracked or not, because the plugin is identified
          // through the .dep file rather than through the map.
          installDownloadedPlugin(context, intent);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // A reinstall or update of an already present package is ignored.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // 更新应用，不管它。
                return;
            }

            // For a package: data URI the scheme-specific part is the package name, e.g.
            // "package:com.example.app" gives "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            File cache = context.getCacheDir();
            File finstall = new File(cache, packageName + ".install");
            // With no marker, the package was not installed through this class's download. A
            // plugin depending on it is looked up and finished with installedByUs false, which may
            // also show the hourly-limited notification.
            if (!finstall.exists()) {
                // 不是由本应用下载安装的
                log.debug("File not found: " + finstall);

                ActionEntity ae = findDependentPlugin(packageName);
                if (ae != null) {
                    onPluginInstalled(ae, false, false);
                }
            } else {
                File fdep = null;
                try {
                    String content = StreamUtils.readFile(finstall);
                    JSONObject json = new JSONObject(content);
                    String pluginId = json.getString("plugin_id");
                    long downloadId = json.getLong("download_id");
                    // fdep is derived from the download id stored in the marker, so the finally
                    // block can delete both markers once this line has run.
                    fdep = new File(cache, String.valueOf(downloadId) + ".dep");

                    // Throws when plugin_id names no loadable class; the catch then skips marking
                    // and reporting, but the finally still deletes the markers.
                    Class.forName(pluginId);
                    ActionEntity entity = findEntityByPluginId(pluginId);
                    // installedByUs true and isFromDownload true: after 1500 ms the state becomes
                    // INSTALLED and INSTALL_PLUGIN_COMPLETED is sent with isFromDownload true.
                    onPluginInstalled(entity, true, true);

                    // 统计事件：插件依赖的应用安装启动次数
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("installed_package_name", packageName);
                    MobclickAgent.onEvent(context, "activePlugin", map);

                    // 插件安装成功 -> 通过HTTP上报统计数据
                    reportPluginEvent(context, entity);
                } catch (Exception e) {
                    log.debug(e);
                } finally {
                    // The marker is deleted in every outcome, so a later install of the same
                    // package by other means takes the not-from-here path above.
                    finstall.delete();
                    if (fdep != null) {
                        fdep.delete();
                    }
                }
            }
        } else {
            // The remaining actions are plugin commands; plugin_id is matched against the
            // ActionEntity "name" field, and intents without it are ignored.
            String pluginId = intent.getStringExtra("plugin_id");
            if (TextUtils.isEmpty(pluginId)) {
                return;
            }

            // The entity is looked up once here and captured by the runnables in the cancel
            // branches.
            final ActionEntity entity = findEntityByPluginId(pluginId);
            if ("com.dalrivo.intent.action.INSTALL_PLUGIN".equals(action)) {
                installPlugin(entity);
            } else if ("com.dalrivo.intent.action.UNINSTALL_PLUGIN".equals(action)) {
                uninstallPlugin(entity);
            } else if ("com.dalrivo.intent.action.ACTION_PLUGIN_INSTALL_CANCEL".equals(action)) {
              final SmartKey ctx = SmartKey.getInstance();
              final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
              handler.post(new Runnable() {
                    public void run() {
                      log.debug("[mark-cj]State = ACTION_INSTALL_PLUGIN_CANCEL, key = "+ entity.getId() + ", current downloadTaskMap size = " + downloadTaskMap.size()+", downloadTaskMap content : " + downloadTaskMap.toString());
                      // Only an entity with a pending download has a job and marker files to clean
                      // up; otherwise just the state reset and the result broadcast run.
                      if( downloadTaskMap.containsKey(entity.getId())) {
                        Long id = downloadTaskMap.get(entity.getId());
                        ActionDescriptor<Action<?>, ActionSetting> desc = ActionDescriptors.getDescriptor(entity.getName());
                        ActionDependency[] deps = desc.getDependencies();
                        if(deps != null && deps.length > 0) {
                            //移除下载任务，并删除下载缓存文件
                            DownloadManager dm = SystemServices.getDownloadManager(ctx);
                            // DownloadManager.remove cancels the job and deletes any partial file.
                            // Dropping the map entry lets a later installPlugin enqueue again.
                            dm.remove(id);
                            downloadTaskMap.remove(entity.getId());
                            String packageName = deps[0].getPackageName();
                            File cache = ctx.getCacheDir();
                            // Same naming scheme as installPlugin: the download id for the .dep
                            // file and the first dependency's package for the .install file.
                            File fdep = new File(cache, id + ".dep");
                            File finstall = new File(cache, packageName + ".install");
                            if(fdep!=null && fdep.exists()) {
                              fdep.delete();
                            }
                            if(finstall!=null && finstall.exists()){
                              finstall.delete();
                            }
                        }
                      }
                      // Runs whether or not a download was pending. The result broadcast is
                      // limited to this app's own package through setPackage.
                      entity.setState(ActionEntity.STATE_UNINSTALLED);
                      aeDao.update(entity);
                      Intent intent = new Intent("com.dalrivo.intent.action.ACTION_INSTALL_PLUGIN_CANCEL_RESULT");
                      intent.setPackage(ctx.getPackageName());
                      intent.putExtra("plugin_id", entity.getName());
                      ctx.sendBroadcast(intent);
                    }
                });
            } else if ("com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL".equals(action)) {
              final SmartKey ctx = SmartKey.getInstance();
              final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
              handler.post(new Runnable() {
                    public void run() {
                      // Cancelling an uninstall restores INSTALLED and sends its own result
                      // broadcast.
                      entity.setState(ActionEntity.STATE_INSTALLED);
                      aeDao.update(entity);
                      Intent intent = new Intent("com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL_RESULT");
                      intent.setPackage(ctx.getPackageName());
                      intent.putExtra("plugin_id", entity.getName());
                      ctx.sendBroadcast(intent);
                    }
                  });
            }

        }//end else
    }

    /**
     * Returns the first ActionEntity whose "name" equals pluginId, or null when the query returns
     * null or no rows.
     */
    private ActionEntity findEntityByPluginId(String pluginId) {
        final SmartKey app = SmartKey.getInstance();
        final Repository<ActionEntity> dao = app.getRepository(ActionEntity.class);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", pluginId);
        List<ActionEntity> entities = dao.queryByFields(map);
        return (entities == null || entities.isEmpty()) ? null : entities.get(0);
    }

    private void installDownloadedPlugin(Context context, Intent intent) {
        // Falls back to 0 when the extra is absent.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager dm = SystemServices.getDownloadManager(context);
        // The query's local filename, turned into a file: URI, is preferred;
        // getUriForDownloadedFile is used only when that lookup yields null.
        Uri uri = findDownloadedFileUri(dm, id);
        if (uri == null) {
            uri = dm.getUriForDownloadedFile(id);
        }

        File cache = context.getCacheDir();
        // The .dep file is what ties a download id to a plugin; downloads started elsewhere have
        // none and are ignored.
        File fdep = new File(cache, String.valueOf(id) + ".dep");
        if (!fdep.exists()) {
            // 这无法判断是哪个插件
            log.debug("File not found: " + fdep.getAbsolutePath());
            return;
        }

        try {
            String content = StreamUtils.readFile(fdep);
            JSONObject json = new JSONObject(content);
            String pluginId = json.getString("plugin_id");
            if (TextUtils.isEmpty(pluginId)) {
                log.debug("JSON property not found: plugin_id");
                return;
            }

            long downloadId = json.getLong("download_id");
            // The id stored inside must equal the broadcast's id, e.g. 42.dep holding download_id
            // 42 passes. The .dep file is not deleted here; the package-added branch or an install
            // cancel removes it.
            if (id != downloadId) {
                return;
            }

            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type is looked up for the "apk" extension. FLAG_ACTIVITY_NEW_TASK is needed
            // to start an activity from a receiver's context.
            installIntent.setDataAndType(uri, mtm.getMimeTypeFromExtension("apk"));
            context.startActivity(installIntent);
        } catch (Exception e) {
            log.debug(e);
        }
    }

    /**
     * Find the downloaded file URI using downloadId
     */
    private Uri findDownloadedFileUri(DownloadManager dm, long downloadId) {
        // Returns null when the cursor is null or empty, or when anything throws; the cursor is
        // closed in finally on every path.
        Cursor cursor = null;
        Query query = new Query().setFilterById(downloadId);
        try {
            cursor = dm.query(query);
            if (cursor == null) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            if (!cursor.moveToFirst()) {
                return null;
            }

            // A null filename makes the File constructor throw, and the catch turns that into a
            // null result.
            File destfile = new File(cursor.getString(columnIndex));
            return Uri.fromFile(destfile);
        } catch (Exception e) {
            log.debug(e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Begins an install. A repeated request while a download is pending only shows a toast.
     * Otherwise the state becomes INSTALLING; with no dependency, or with the dependency already
     * present, the install finishes at once; else a download is enqueued and the markers are
     * written.
     */
    private void installPlugin(final ActionEntity entity) {
        final SmartKey ctx = SmartKey.getInstance();
        log.debug("[mark-cj]in function installPlugin(final ActionEntity entity), key = "+ entity.getId() + ", current downloadTaskMap size = " + downloadTaskMap.size()+", downloadTaskMap content : " + downloadTaskMap.toString());
        if(downloadTaskMap.containsKey(entity.getId())) {
          Toast.makeText(ctx, R.string.activity_plugin_list_toast_has_downloaded_do_not_repeat, Toast.LENGTH_SHORT).show();
        } else {
          notifyInstalling(entity);

          ActionDescriptor<Action<?>, ActionSetting> desc = ActionDescriptors.getDescriptor(entity.getName());
          // Only deps[0] is considered, here and everywhere else in this class.
          ActionDependency[] deps = desc.getDependencies();
          // 如果未有依赖，或依赖的应用已安装，则不需要下载该依赖的应用
          if (deps == null || deps.length == 0 || LauncherUtils.isInstalled(deps[0].getPackageName())) {
              // installedByUs true and isFromDownload false: after 1500 ms the state becomes
              // INSTALLED, the preference flag is set and the completion broadcast says
              // isFromDownload false.
              onPluginInstalled(entity, true, false);
              return;
          }

          final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
          // Posted after notifyInstalling's runnable, so DOWNLOADING overwrites INSTALLING in that
          // order.
          handler.post(new Runnable() {
              public void run() {
                  entity.setState(ActionEntity.STATE_DOWNLOADING);
                  aeDao.update(entity);
              }
          });

          ActionDependency dep = deps[0];
          String packageName = dep.getPackageName();
          if (LauncherUtils.isInstalled(packageName)) {
              // 依赖的应用已安装
              onPluginInstalled(entity, true, true);
              return;
          }

          String url = dep.getDownloadUrl();
          MimeTypeMap mtm = MimeTypeMap.getSingleton();

          DownloadManager dm = SystemServices.getDownloadManager(ctx);
          Request request = new Request(Uri.parse(url));
          request.setAllowedOverRoaming(false);
          // Roaming is disallowed and only Wi-Fi is allowed, so the job waits until the device is
          // on Wi-Fi.
          request.setAllowedNetworkTypes(Request.NETWORK_WIFI);

          request.setMimeType(mtm.getMimeTypeFromExtension("apk"));
          request.setTitle(ctx.getString(dep.getLabelRes()));
          request.setDescription(ctx.getString(dep.getDescRes()));
          // If enqueue or a file write throws, the exception is only logged; a map entry is
          // recorded only once enqueue has returned an id.
          long id = -1;
          try {
              id = dm.enqueue(request);
              log.debug("[mark-cj]enqueue the download task, key = "+ entity.getId() + ", value(id) = "+id+", current downloadTaskMap size = " + downloadTaskMap.size()+", downloadTaskMap content : " + downloadTaskMap.toString());
              // Keyed by entity id, the same key the install cancel branch and isDownloading use.
              downloadTaskMap.put(entity.getId(), id);
              File cache = ctx.getCacheDir();
              File fdep = new File(cache, String.valueOf(id) + ".dep");
              File finstall = new File(cache, packageName + ".install");
              JSONObject json = new JSONObject();
              json.put("package_name", packageName);
              json.put("download_id", id);
              json.put("plugin_id", entity.getName());
              String data = json.toString();
              // Both files get identical JSON, e.g.
              // {"package_name":"com.example.app","download_id":42,"plugin_id":"<entity name>"} in
              // 42.dep and in com.example.app.install. The first is read on download completion,
              // the second when the package is added.
              StreamUtils.writeFile(fdep, data);
              StreamUtils.writeFile(finstall, data);
          } catch (Exception e) {
              log.debug(e);
          }
        }
    }

    /**
     * Two steps: UNINSTALLING is posted at once together with an UNINSTALLING_PLUGIN broadcast;
     * 1500 ms later the state becomes UNINSTALLED. Only this app's record and flag change; the
     * dependency app is left installed.
     */
    private void uninstallPlugin(final ActionEntity entity) {
        final SmartKey ctx = SmartKey.getInstance();
        final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);

        handler.post(new Runnable() {
            public void run() {
                entity.setState(ActionEntity.STATE_UNINSTALLING);
                aeDao.update(entity);
                Intent intent = new Intent("com.dalrivo.intent.action.UNINSTALLING_PLUGIN");
                intent.setPackage(ctx.getPackageName());
                intent.putExtra("plugin_id", entity.getName());
                ctx.sendBroadcast(intent);
            }
        });

        handler.postDelayed(new Runnable() {
            public void run() {
                entity.setState(ActionEntity.STATE_UNINSTALLED);
                // The completion broadcast and the removal of the flag happen only when the update
                // changed at least one row.
                if (aeDao.update(entity) > 0) {
                    Intent intent = new Intent("com.dalrivo.intent.action.UNINSTALL_PLUGIN_COMPLETED");
                    intent.setPackage(ctx.getPackageName());
                    intent.putExtra("plugin_id", entity.getName());
                    ctx.sendBroadcast(intent);

                    String pkgName = ctx.getPackageName();
                    SharedPreferences sp = ctx.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
                    Editor editor = sp.edit();
                    editor.remove("plugin:" + entity.getName());
                    // apply() writes asynchronously, unlike the commit() used on the install
                    // paths.
                    editor.apply();
                }
            }
        }, 1500);
    }

    /**
     * Posts the INSTALLING state together with an INSTALLING_PLUGIN broadcast limited to this
     * package.
     */
    private void notifyInstalling(final ActionEntity entity) {
        final SmartKey ctx = SmartKey.getInstance();
        final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
        handler.post(new Runnable() {
            public void run() {
                entity.setState(ActionEntity.STATE_INSTALLING);
                aeDao.update(entity);

                Intent intent = new Intent("com.dalrivo.intent.action.INSTALLING_PLUGIN");
                intent.setPackage(ctx.getPackageName());
                intent.putExtra("plugin_id", entity.getName());
                ctx.sendBroadcast(intent);
            }
        });
    }

    /**
     * Finishes an install on one of two paths. installedByUs: after 1500 ms, set INSTALLED, flag
     * the plugin and broadcast completion. Otherwise: set INSTALLED at once with no broadcast, and
     * show a notification at most once an hour.
     */
    private void onPluginInstalled(final ActionEntity entity,
                                   final boolean installedByUs, final boolean isFromDownload) {
        final SmartKey ctx = SmartKey.getInstance();
        final Repository<ActionEntity> aeDao = ctx.getRepository(ActionEntity.class);
        if (installedByUs) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setPackage(ctx.getPackageName());
                    intent.putExtra("plugin_id", entity.getName());
                    intent.putExtra("isFromDownload", isFromDownload);
                    intent.setAction("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED");
                    entity.setState(ActionEntity.STATE_INSTALLED);

                    // The flag is committed before the broadcast is sent, so receivers of
                    // INSTALL_PLUGIN_COMPLETED already see "plugin:<name>" as true; a failed
                    // update sends nothing.
                    if (aeDao.update(entity) > 0) {
                        String pkgName = ctx.getPackageName();
                        SharedPreferences sp = ctx.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putBoolean("plugin:" + entity.getName(), true);
                        editor.commit();

                        ctx.sendBroadcast(intent);
                    }
                }
            }, 1500);
        } else {
            // The notification code below runs right away in the caller, before this posted update
            // is applied.
            handler.post(new Runnable() {
                public void run() {
                    entity.setState(ActionEntity.STATE_INSTALLED);
                    if (aeDao.update(entity) > 0) {
                        String pkgName = ctx.getPackageName();
                        SharedPreferences sp = ctx.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putBoolean("plugin:" + entity.getName(), true);
                        editor.commit();
                    }
                }
            });

            // 通知用户来安装该拓展插件，每小时最多一次
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_APPEND);
            final String KEY_PRE_INSTALLATION_TIME = "pre_plugin_depends_app_installed_by_other_time";
            // Holds the time of the last notification. Example: 0 means notify; last at 10:00 and
            // now 10:30 means 11:00 is not before now, so return; now 11:01 means notify.
            long prevInstallTime = sp.getLong(KEY_PRE_INSTALLATION_TIME, 0);
            Long currentTime = System.currentTimeMillis();
            if (!(prevInstallTime == 0 ||
                    prevInstallTime + DateUtils.HOUR_IN_MILLIS < currentTime)) {
                return;
            }

            ActionDescriptor<Action<?>, ActionSetting> desc = ActionDescriptors.getDescriptor(entity.getName());
            String pluginName = ctx.getString(desc.getLabel());
            NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            String notifText = String.format(ctx.getString(R.string.activity_plugin_installation_notification_content_text),
                    pluginName);
            Notification.Builder builder = new Notification.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setTicker(notifText).setAutoCancel(true);

            PendingIntent contentIntent;
            Intent listIntent = new Intent(ctx, PluginListActivity.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code and notification id are both R.string.app_name, so each new
            // notification replaces the previous one and FLAG_UPDATE_CURRENT refreshes its intent.
            contentIntent = PendingIntent.getActivity(ctx, R.string.app_name, listIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String title = ctx.getString(R.string.notification_title);
            Notification notification = builder.setContentTitle(title).setContentText(notifText).setContentIntent(contentIntent).build();
            notifManager.notify(R.string.app_name, notification);

            Editor editor = sp.edit();
            // The timestamp is stored only after the notification has been posted.
            editor.putLong(KEY_PRE_INSTALLATION_TIME, currentTime);
            editor.commit();
        }
    }



    // 遍历map，获得值与给定值相同的所有key
    private ArrayList<String> findKeysByValue  (Map<String, Long> map, Long taskId){
        // Returns null for a null map, otherwise every key whose value matches taskId, which may
        // be an empty list.
        if(map == null) {
            return null;
        }
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<Entry<String, Long>> it = map.entrySet().iterator();
        while(it.hasNext()) {
            Entry<String,Long> entry = it.next();
            if(entry.getValue().intValue() == taskId.intValue()) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * check if the plugin is downloading
     * @param entityId id of the plugin's action entity
     * @return boolean isDownloading
     */
    public static boolean isDownloading(String entityId) {
        // True only while the entity id is a map key, meaning a download was enqueued and neither
        // a completion nor a cancel has yet been handled; null or empty ids give false.
        boolean isDownloading = false ;
        if(entityId == null || entityId.isEmpty()) { return isDownloading ;}

        if(downloadTaskMap!=null && downloadTaskMap.size()>0 && downloadTaskMap.containsKey(entityId)) {
            isDownloading = true;
        }
        return isDownloading;
    }

    /**
     * 插件安装成功 -> 通过HTTP上报统计数据到"PluginList"表中
     */
    private void reportPluginEvent(Context context, ActionEntity entity) {
        //----uid
        String imei = SystemServices.getTelephonyManager(context).getDeviceId();
        // The Wi-Fi radio is switched on only when it was off, just long enough to read the MAC
        // from the connection info.
        WifiManager wifimanage = SystemServices.getWifiManager(context);
        // Wi-Fi switched on for the MAC is switched off again, as the user had it
        boolean wifiOff = !wifimanage.isWifiEnabled();
        if (wifiOff)
            wifimanage.setWifiEnabled(true);

        WifiInfo wifiinfo = wifimanage.getConnectionInfo();
        String mac = wifiinfo.getMacAddress();
        if (wifiOff)
            wifimanage.setWifiEnabled(false);

        // The device id and MAC are concatenated and passed through HashUtil.hash; the result is
        // sent as uid.
        String uid = HashUtil.hash(imei + mac);

        //----packageName
        ActionDescriptor<Action<?>, ActionSetting> desc = ActionDescriptors.getDescriptor(entity.getName());
        ActionDependency[] deps = desc.getDependencies();
        String installedPkgName = null;

        // With no dependency array, the plugin's own name is reported as the package; otherwise
        // the first dependency's package is reported, and its version code is sent too.
        if (deps == null) {
          installedPkgName = entity.getName();
        } else {
          ActionDependency dep = deps[0];
          installedPkgName = dep.getPackageName();
        }

        //-----eventId
        String eventId = "PluginList";
        //-----umengChannel
        String umengChannel =  SmartKey.getInstance().getMetaDataString("UMENG_CHANNEL");
        //-----state
        String state = "0";
        //-----versionCode
        String versionCode = String.valueOf(LauncherUtils.getVersionCode(installedPkgName));

        // The endpoint comes from a string resource; the six parameters are sent as a UTF-8 form
        // body.
        final HttpPost post = new HttpPost(context.getString(R.string.plugin_installation_stats_url));
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("packageName", installedPkgName));
        params.add(new BasicNameValuePair("eventId", eventId));
        params.add(new BasicNameValuePair("umengChannel", umengChannel));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("versionCode", versionCode));

        // The blocking HTTP call runs on its own thread instead of the thread that called
        // onReceive. Failures are only logged and never retried.
        Thread postThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                  post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                  HttpResponse response = new DefaultHttpClient().execute(post);
                  if (response.getStatusLine() != null) {
                    log.debug("response return Code = "+response.getStatusLine().getStatusCode()+", message = "+response.getStatusLine().getReasonPhrase()+", responseContent = "+ StreamUtils.readString(response.getEntity().getContent()));
                  } else {
                    log.debug( "response.getStatusLine() is NULL" );
                  }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    log.debug(e.getMessage());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    log.debug(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    log.debug(e.getMessage());
                }
            }
        });

        // The thread is started and never joined, so reporting does not delay the rest of the
        // package-added handling.
        postThread.start();
    }

    /**
     * 查找依赖指定应用的非隐藏插件
     * @param packageName 安装的包名
     * @return 依赖该应用的插件，没有则为null
     */
    private ActionEntity findDependentPlugin (String packageName){
        // Scans every ActionEntity. It skips those without dependencies, those failing the
        // PluginInfo check, those whose class cannot be loaded and those annotated HiddenAction.
        // Among the rest it picks one whose first dependency package equals packageName.
        DaoProvider provider = SmartKey.getInstance();
        Repository<ActionEntity> dao = provider.getRepository(ActionEntity.class);

        ActionEntity result = null;
        List<ActionEntity> entities = dao.queryAll();
        for (ActionEntity ae : entities) {
            ActionDescriptor<Action<?>, ActionSetting> desc = ActionDescriptors.getDescriptor(ae.getName());
            ActionDependency[] deps = desc.getDependencies();
            if (deps == null || (deps.length == 0)){continue; }

            PluginInfo pi = PluginManager.getPluginInfo(ae.getName());
            if(pi ==null || pi.getPriority() <= Integer.MAX_VALUE) { continue;}
            Class<?> clazz;
            HiddenAction hiddenAction;
            try {
                clazz = Class.forName(ae.getName());
                hiddenAction = clazz.getAnnotation(HiddenAction.class);
                if (hiddenAction != null) { continue;}//filter hiddenAction
            } catch (ClassNotFoundException e) { continue; }

            // The loop has no break, so when several plugins depend on the same package the last
            // match wins.
            if(deps[0].getPackageName().equals(packageName)) {
              result = ae;
            }
       }
        // Null when no entity matched; the caller then does nothing.
        return result;
    }
}
