/*
 * Shows the stored action entities as a list of plugins, each row with an icon, a title, a
 * description and one button whose label and effect depend on the entity's install state. Each
 * time the screen resumes, and on every install or uninstall broadcast, the rows are rebuilt from
 * the repository: entities are sorted by plugin priority, filtered, wrapped in PluginItem
 * snapshots and pushed into the adapter. The adapter binds each snapshot to a recycled row through
 * PluginItemHolder, which also handles the button and asks PluginActions to install, cancel or
 * uninstall. The broadcast receiver is registered in onCreate and unregistered in onDestroy, and
 * it shares the adapter's item list through refreshPluginList.
 */
package com.dalrivo.platform.actiontab;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginManager;
import com.dalrivo.framework.util.DeviceUtils;
import com.dalrivo.framework.util.LauncherUtils;
import com.dalrivo.platform.AbstractActivity;
import com.dalrivo.platform.PluginActions;
import com.dalrivo.platform.PluginInstallationReceiver;
import com.dalrivo.platform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the plugin list and listens for both row taps and the action bar's home/up button; each of
 * these leaves through the same slide-out-to-the-right exit.
 */
public class PluginListActivity extends AbstractActivity implements
        AdapterView.OnItemClickListener, AbstractActivity.ActionBarHomeListener {

    private ListView listView;

    private PluginListAdapter adapter;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so broadcasts reach
     * refreshPluginList only while the adapter still exists.
     */
    private BroadcastReceiver receiver;

    /**
     * Used by refreshPluginList; because Collections.sort is stable, entities that compare as
     * equal keep the order the repository returned them in.
     */
    Comparator<ActionEntity> priorityComparator = new Comparator<ActionEntity>() {
        @Override
        public int compare(ActionEntity lhs, ActionEntity rhs) {
            return compareByPriority(lhs, rhs);
        }
        /**
         * Orders entities by descending plugin priority. Entities without plugin info, or with
         * equal priorities, compare as equal.
         */
        public int compareByPriority(ActionEntity lhs, ActionEntity rhs) {
            // Plugin info is looked up by the entity's name, the same key the rest of this class
            // uses for descriptors and PluginActions calls.
            PluginInfo lhsInfo = PluginManager.getPluginInfo(lhs.getName());
            PluginInfo rhsInfo = PluginManager.getPluginInfo(rhs.getName());

            if ((lhsInfo != null) && (rhsInfo != null)) {
                // Example: lhs priority 5 and rhs priority 3 give 3 - 5 = -2, so lhs sorts first;
                // with the values swapped the result is +2 and lhs sorts after.
                if (lhsInfo.getPriority() != rhsInfo.getPriority()) {
                    /** Compare in descending order */
                    return (int)(rhsInfo.getPriority() - lhsInfo.getPriority());
                }
            }
            return 0;
        }
    };

    /**
     * Sets RESULT_OK before finishing so the calling screen sees a normal return, then replaces
     * the close animation with a slide out to the right.
     */
    @Override
    public void onActionBarHomeAndUpClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.activity_out_to_right);
    }
    
    /**
     * Follows the same exit path as the home/up button: result OK, finish, then the slide-out
     * transition.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.activity_out_to_right);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_plugin_list);
        /* Slide the plugin list in from the right */
        
        super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

        // Listens for install, uninstall and cancel broadcasts so the list follows state changes
        // made elsewhere while this screen is open.
        receiver = new InstallNotificationReceiver(PluginListActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrivo.intent.action.INSTALLING_PLUGIN");
        filter.addAction("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED");
        filter.addAction("com.dalrivo.intent.action.UNINSTALLING_PLUGIN");
        filter.addAction("com.dalrivo.intent.action.UNINSTALL_PLUGIN_COMPLETED");
        filter.addAction("com.dalrivo.intent.action.ACTION_INSTALL_PLUGIN_CANCEL_RESULT");
        filter.addAction("com.dalrivo.intent.action.ACTION_UNINSTALL_PLUGIN_CANCEL_RESULT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PluginListActivity.this.registerReceiver(receiver, filter);

        // The adapter starts with an empty list; rows appear only once onResume calls
        // refreshPluginList.
        listView = (ListView) findViewById(R.id.activity_plugin_listview);
        adapter = new PluginListAdapter(PluginListActivity.this,
                new ArrayList<PluginItem>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setHomeAndUpListener(this);
    }

    /**
     * Rebuilding on every resume picks up state changes that happened while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPluginList();
    }

    /**
     * The receiver is unregistered here, the counterpart of the registration in onCreate, so no
     * later broadcast can call refreshPluginList after the adapter has been set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.items.clear();
        adapter = null;
        PluginListActivity.this.unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        PluginItem item = (PluginItem) parent.getItemAtPosition(position);
        // Taps are ignored while a plugin is downloading, installing or uninstalling; in any other
        // state the plugin is opened by its entity name.
        if (item != null && item.entry != null
                && (item.entry.getState() == ActionEntity.STATE_DOWNLOADING
                ||item.entry.getState() == ActionEntity.STATE_INSTALLING
                ||item.entry.getState() == ActionEntity.STATE_UNINSTALLING)) {
            // Do nothing
        } else {
            PluginActions.openPlugin(PluginListActivity.this, item.entry.getName());
        }
    }

    /**
     * Reads every ActionEntity from the repository, sorts them by priority and replaces the
     * adapter's contents in one step, then notifies the list to redraw.
     */
    private void refreshPluginList() {
        DaoProvider appContext = SmartKey.getInstance();

        Repository<ActionEntity> entityStore = appContext
                .getRepository(ActionEntity.class);
        List<ActionEntity> actionEntities = entityStore.queryAll();
        List<PluginItem> items = new ArrayList<PluginItem>();

        Collections.sort(actionEntities, priorityComparator);

        // An entity becomes a row only when its plugin info exists and passes the priority check,
        // its class can be loaded, and that class has no HiddenAction annotation.
        for (ActionEntity ae : actionEntities) {
            PluginInfo pi = PluginManager.getPluginInfo(ae.getName());

            if (pi != null && pi.getPriority() > Integer.MAX_VALUE) {
                try {
                    // The entity name is used as a fully qualified class name; an entity whose
                    // class cannot be found is skipped rather than failing the refresh.
                    Class<?> clazz = Class.forName(ae.getName());
                    if (clazz.getAnnotation(HiddenAction.class) != null) {
                        continue;
                    }
                } catch (ClassNotFoundException e) {
                    continue;
                }

                items.add(new PluginItem(ae));
            }
        }

        // The adapter's list is reused and changed in place, since the adapter holds that list as
        // a final field and reads it on every getView.
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * With enable true the button offers to enable the plugin (shown for uninstalled or downloaded
     * ones); with false it offers to disable it (shown for installed ones). A null button is
     * ignored.
     */
    private static void setButtonState(Button btn, boolean enable) {
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            if (enable) {
                btn.setText(R.string.activity_plugin_list_button_enable);
                btn.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installed_selector);
            } else {
                btn.setText(R.string.activity_plugin_list_button_disable);
                btn.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
            }
        }
    }

    /**
     * Turns the row button into a cancel button, used while a plugin downloads.
     */
    private static void setCancelButtonState(Button btn) {
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.activity_plugin_list_button_cancel);
            btn.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installing_selector);
        }
    }

    /**
     * Static, so it keeps an explicit reference to the activity instead of an implicit one; its
     * item list is the one refreshPluginList clears and refills.
     */
    private static final class PluginListAdapter extends BaseAdapter {

        private final PluginListActivity activity;

        private final List<PluginItem> items;

        public PluginListAdapter(PluginListActivity activity,
                List<PluginItem> items) {
            this.activity = activity;
            this.items = items;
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
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated only when no convertView is given, and every
         * field below is reset so a reused row never shows data from its previous plugin.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PluginItem item = items.get(position);
            PluginItemHolder holder;

            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.activity_plugin_list_item, null);
                holder = new PluginItemHolder(activity, (ViewGroup) convertView);
            } else {
                // The holder was stored as the view's tag by its own constructor, so this cast
                // holds for every row inflated above.
                holder = (PluginItemHolder) convertView.getTag();
            }
            holder.item = item;

            // A resource id of 0 means the descriptor provides none, so the icon, title or
            // description is cleared instead.
            if (item.iconRes != 0) {
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setImageDrawable(null);
            }

            if (item.titleRes != 0) {
                holder.title.setText(item.titleRes);
            } else {
                holder.title.setText("");
            }

            if (item.descriptionRes != 0) {
                holder.description.setText(item.descriptionRes);
            } else {
                holder.description.setText("");
            }

            // Picks the row layout from the snapshot state: a loading animation while installing
            // or uninstalling, a disable button when installed, an enable button when uninstalled
            // or downloaded, and a cancel button with a progress icon and label while downloading.
            switch (item.state) {
                case ActionEntity.STATE_INSTALLING:
                    holder.installButton.setVisibility(View.INVISIBLE);
                    holder.setLoadingVisible(true);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.progressIcon.setVisibility(View.INVISIBLE);
                    holder.downloadingLabel.setVisibility(View.INVISIBLE);
                    break;
                case ActionEntity.STATE_INSTALLED:
                    holder.downloadingLabel.setVisibility(View.INVISIBLE);
                    holder.setLoadingVisible(false);
                    holder.progressIcon.setVisibility(View.INVISIBLE);
                    holder.description.setVisibility(View.VISIBLE);
                    setButtonState(holder.installButton, false);
                    break;
                case ActionEntity.STATE_UNINSTALLING:
                    holder.installButton.setVisibility(View.INVISIBLE);
                    holder.setLoadingVisible(true);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.progressIcon.setVisibility(View.INVISIBLE);
                    holder.downloadingLabel.setVisibility(View.INVISIBLE);
                    break;
                case ActionEntity.STATE_UNINSTALLED:
                case ActionEntity.STATE_DOWNLOADED:
                    holder.downloadingLabel.setVisibility(View.INVISIBLE);
                    holder.setLoadingVisible(false);
                    holder.progressIcon.setVisibility(View.INVISIBLE);
                    holder.description.setVisibility(View.VISIBLE);
                    setButtonState(holder.installButton, true);
                    break;
                case ActionEntity.STATE_DOWNLOADING:
                    setCancelButtonState(holder.installButton);
                    holder.downloadingLabel.setVisibility(View.VISIBLE);
                    holder.progressIcon.setVisibility(View.VISIBLE);
                    holder.description.setVisibility(View.INVISIBLE);
                    holder.setLoadingVisible(false);
                    break;
                // An unknown state leaves the row's widgets as they were, which on a recycled row
                // is whatever the previous plugin showed.
                default:
                    break;
            }

            return convertView;
        }

    }

    /**
     * Immutable snapshot of one entity for display, with its icon, title and description resource
     * ids taken from the action descriptor.
     */
    private static final class PluginItem {

        private final ActionEntity entry;

        private final int iconRes;

        private final int titleRes;

        private final int descriptionRes;

        /**
         * Copied at construction, so it drives how the row is drawn; button clicks read the
         * entity's live state instead.
         */
        private final int state;

        /**
         * The descriptor is looked up by entity name and used without a null check, so every
         * listed entity needs a registered descriptor.
         */
        public PluginItem(ActionEntity entry) {
            String actionName = entry.getName();
            ActionDescriptor<Action<?>, ActionSetting> descriptor = ActionDescriptors
                    .getDescriptor(actionName);
            this.entry = entry;
            this.iconRes = descriptor.getIcon();
            this.titleRes = descriptor.getLabel();
            this.descriptionRes = descriptor.getDescription();
            this.state = entry.getState();
        }

    }

    /**
     * View holder for one row that also handles that row's button; item is swapped on each bind
     * while the views stay the same.
     */
    private static final class PluginItemHolder implements View.OnClickListener {

        /**
         * Set by getView on every bind; stays null until the row is first bound, and clicks before
         * that are ignored.
         */
        private PluginItem item;

        private final PluginListActivity activity;

        private final ImageView icon;

        private final TextView title;

        private final TextView description;

        private final TextView downloadingLabel;

        private final ImageView progressIcon;

        private final Button installButton;

        private final ImageView progressBar;

        public PluginItemHolder(PluginListActivity activity,
                ViewGroup convertView) {
            // Storing the holder as the tag lets getView get it back from a recycled convertView.
            convertView.setTag(this);

            this.activity = activity;
            this.icon = (ImageView) convertView
                    .findViewById(R.id.activity_plugin_list_item_icon);
            this.title = (TextView) convertView
                    .findViewById(R.id.activity_plugin_list_item_label);
            this.description = (TextView) convertView
                    .findViewById(R.id.activity_plugin_list_item_label_description);
            this.downloadingLabel = (TextView) convertView
                    .findViewById(R.id.activity_plugin_list_item_label_downloading);
            this.progressIcon = (ImageView) convertView
                    .findViewById(R.id.activity_plugin_list_item_progress);
            this.progressBar = (ImageView) convertView
                    .findViewById(R.id.activity_plugin_list_item_progressbar_right_loading);
            this.installButton = (Button) convertView
                    .findViewById(R.id.activity_plugin_list_item_button_install);
            installButton.setOnClickListener(this);
        }

        /**
         * Updates the row right away, before any broadcast arrives, then starts the matching
         * PluginActions call; the switch reads the entity's current state, not the snapshot.
         */
        @Override
        public void onClick(View v) {
            if (item != null) {
                ActionEntity entity = item.entry;
                switch (entity.getState()) {
                    // Installing or downloading: the row is reset to its enable layout at once and
                    // the operation is cancelled.
                    case ActionEntity.STATE_INSTALLING:
                    case ActionEntity.STATE_DOWNLOADING:
                        downloadingLabel.setVisibility(View.GONE);
                        progressIcon.setVisibility(View.GONE);
                        description.setVisibility(View.VISIBLE);
                        setLoadingVisible(false);
                        setButtonState(installButton, true);
                        PluginActions.cancel(activity, entity.getName());
                        break;
                    // Uninstalled or downloaded: the plugin is installed directly when nothing
                    // needs downloading; otherwise the network decides whether to download, ask
                    // first or warn.
                    case ActionEntity.STATE_UNINSTALLED:
                    case ActionEntity.STATE_DOWNLOADED:
                        String actionName = item.entry.getName();
                        ActionDescriptor<Action<?>, ActionSetting> descriptor = ActionDescriptors.getDescriptor(actionName);
                        ActionDependency[] actionDependencies = descriptor.getDependencies();
                        // the first dependency's package is missing and has to be downloaded
                        boolean needsDownload = actionDependencies != null && actionDependencies.length > 0 && !LauncherUtils
                                .isInstalled(actionDependencies[0].getPackageName());
                        // Example: no dependencies, or a first dependency whose package is already
                        // installed, gives needsDownload false, so only the loading animation
                        // shows while the install runs.
                        if (!needsDownload) {
                            setLoadingVisible(true);
                            installButton.setVisibility(View.INVISIBLE);
                            PluginActions.install(activity, entity.getName());
                        }else if (DeviceUtils.isWifiAvailable()) {
                            // On Wi-Fi a second download of the same entity id is refused with a
                            // toast instead of being started again.
                            if (!PluginInstallationReceiver.isDownloading(entity.getId())) {
                                progressIcon.setVisibility(View.VISIBLE);
                                downloadingLabel.setVisibility(View.VISIBLE);
                                description.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                setCancelButtonState(installButton);
                                PluginActions.install(activity, entity.getName());
                            } else {
                                Toast.makeText(activity, R.string.activity_plugin_list_toast_has_downloaded_do_not_repeat,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (DeviceUtils.isMobileNetworkAvailable()) {
                            // Mobile data only: the download is not started here; PluginActions is
                            // asked to confirm it first.
                            PluginActions.confirmMobileDownload(activity, entity.getName());
                        } else {
                            Toast.makeText(activity, R.string.activity_plugin_list_toast_check_network_warning_text,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Uninstalling: the button returns to its disable layout and the uninstall is
                    // cancelled.
                    case ActionEntity.STATE_UNINSTALLING:
                        setButtonState(installButton, false);
                        PluginActions.cancel(activity, entity.getName());
                        break;
                    // Installed: the button starts an uninstall, and the row changes once the
                    // broadcasts trigger a refresh.
                    case ActionEntity.STATE_INSTALLED:
                        PluginActions.uninstall(activity, entity.getName());
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Loads a fresh animation on each call; showing the bar starts it, and hiding sets the bar
         * to GONE and clears the animation so none is left attached.
         */
        private void setLoadingVisible(boolean visible) {
            Animation animLoading = AnimationUtils.loadAnimation(activity, R.anim.plugin_list_item_loading_progress_bar);
            progressBar.setAnimation(animLoading);
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation(animLoading);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setAnimation(null);
            }
        }
    }

    /**
     * Static with an explicit activity reference; every matching broadcast rebuilds the list, and
     * a completed install from a download also posts a notification.
     */
    private static final class InstallNotificationReceiver extends
            BroadcastReceiver {

        private final PluginListActivity activity;

        public InstallNotificationReceiver(PluginListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The list is refreshed for all six registered actions, before the action itself is
            // checked.
            if (intent != null) {
                activity.refreshPluginList();
                String action = intent.getAction();
                boolean isFromDownload = true;

                if ("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED".equals(action)) {
                    // A missing isFromDownload extra counts as true, so a completed install is
                    // announced unless the sender sets it to false.
                    isFromDownload = intent.getBooleanExtra("isFromDownload",
                            true);
                    if (isFromDownload) {
                        // The plugin_id extra is looked up as an action descriptor name, and the
                        // descriptor's label becomes the start of the notification text.
                        String pluginId = intent.getStringExtra("plugin_id");
                        ActionDescriptor<Action<?>, ActionSetting> descriptor = ActionDescriptors
                                .getDescriptor(pluginId);
                        String label = activity.getString(descriptor
                                .getLabel());

                        NotificationManager manager = (NotificationManager) activity
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        String content = label
                                + activity
                                        .getText(R.string.activity_plugin_list_notification_content_text);
                        Notification.Builder builder = new Notification.Builder(activity).setSmallIcon(R.drawable.ic_launcher)
                                .setTicker(content).setAutoCancel(true);

                        Intent notificationIntent = new Intent(activity,
                                PluginListActivity.class);
                        // SINGLE_TOP with CLEAR_TOP makes a tap on the notification return to an
                        // existing instance of this screen instead of stacking a new one above it.
                        notificationIntent
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent
                        // and updates it for each completed install.
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(activity, R.string.app_name,
                                        notificationIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = builder.setContentTitle(activity.getText(R.string.notification_title))
                                .setContentText(content).setContentIntent(pendingIntent).build();
                        // The id is fixed, so each completed-install notification replaces the
                        // previous one instead of adding another.
                        manager.notify(R.string.app_name, notification);
                    }
                }
            }
        }

    }

}
