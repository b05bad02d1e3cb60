package com.dalrivo.platform;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.AllowedPackages;
import com.dalrivo.framework.annotation.HeadsetName;
import com.dalrivo.framework.storage.Repository;

/**
 * The application: SmartKey over this app's database, for a wired headset.
 */
@HeadsetName("h2w")
@AllowedPackages({ "com.dalrivo.platform" })
public class SmartKeyImpl extends SmartKey {
	private SmartKeyDatabase database;

	@Override
	public void onCreate() {
		database = new SmartKeyDatabase(this);
		super.onCreate();
	}

	@Override
	public <T> Repository<T> getRepository(Class<T> cls) {
		return database.getRepository(cls);
	}
}
