/*
 * Refreshes LocalApps.CacheStore on a new thread for each start, then stops itself with that
 * start's id. Because of the id, an earlier start's stopSelf does not end the service while a
 * later start is still pending.
 */
package com.belmelia.plugin.search.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmelia.plugin.search.apps.LocalApps;

/**
 * Started with the search card: reads the installed apps into the local result cache on a worker
 * thread, so the first query finds them ready, and stops.
 */
public class SearchLocalService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalApps.CacheStore.refresh(SearchLocalService.this);
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
