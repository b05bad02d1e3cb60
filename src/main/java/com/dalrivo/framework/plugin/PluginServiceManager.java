/*
 * Runs plugin services as plain objects inside one real service, keyed by component name, and
 * makes their lifecycle calls itself. Start commands arrive in onStartCommand. From there, start
 * and stop load the named class and either pass the intent to the system or act on the hosted
 * instance. All hosted instances are destroyed together with the host.
 */
package com.dalrivo.framework.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the plugin services. Each start intent carries the plugin's own intent in "original" and
 * a "command": 16 creates the plugin service if needed and starts it, 32 stops and destroys it.
 * An original intent naming no plugin service is started or stopped as usual.
 */
public class PluginServiceManager extends Service {
	private static final Logger log = LoggerFactory.getLogger(PluginServiceManager.class);

	private final Map<ComponentName, PluginService> services = new HashMap<ComponentName, PluginService>();

	public PluginService getPluginService(ComponentName cn) {
		return services.get(cn);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding hands out this host itself, so a bound caller reaches the hosted instances
		// through getPluginService.
		return new ServiceHolder<PluginServiceManager>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent original = intent == null ? null : (Intent) intent.getParcelableExtra("original");
		if (original == null || original.getComponent() == null) {
			// Nothing is started or stopped in this case, but the empty check below still runs.
			log.error("Origin intent not found");
		} else {
			int command = intent.getIntExtra("command", 0);
			// An unknown class name, a failed instantiation or a plugin callback that throws is
			// logged and does not end the host.
			try {
				if (command == 16)
					start(original, flags, startId);
				else if (command == 32)
					stop(original);
			} catch (Exception e) {
				log.error(e);
			}
		}
		// The host keeps running only while it hosts at least one instance; stopSelf(startId) does
		// nothing if a newer start request has arrived since.
		if (services.isEmpty())
			stopSelf(startId);
		// The system does not recreate the host after the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Each hosted instance gets its onDestroy before the map is emptied.
		for (PluginService service : services.values())
			service.onDestroy();
		services.clear();
		super.onDestroy();
	}

	private void start(Intent original, int flags, int startId) throws Exception {
		ComponentName cn = original.getComponent();
		Class<?> clazz = Class.forName(cn.getClassName());
		if (!PluginService.class.isAssignableFrom(clazz)) {
			startService(original);
			return;
		}
		PluginService service = services.get(cn);
		if (service == null) {
			// The class needs a public no-argument constructor. Attaching comes before onCreate so
			// the plugin already has a context there, and the entry is stored first so
			// getPluginService finds it during onCreate.
			service = (PluginService) clazz.newInstance();
			service.attach(this);
			services.put(cn, service);
			service.onCreate();
		}
		// Runs on every start command, including the one that created the instance.
		service.onStartCommand(original, flags, startId);
	}

	private void stop(Intent original) throws Exception {
		ComponentName cn = original.getComponent();
		if (!PluginService.class.isAssignableFrom(Class.forName(cn.getClassName()))) {
			stopService(original);
			return;
		}
		// Stopping an instance that is not hosted does nothing.
		PluginService service = services.remove(cn);
		if (service != null)
			service.onDestroy();
	}
}
