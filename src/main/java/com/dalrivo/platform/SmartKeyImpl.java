/*
 * The Application subclass: it builds the app's database helper and answers every repository
 * request from that one helper.
 */
package com.dalrivo.platform;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.AllowedClasses;
import com.dalrivo.framework.annotation.AllowedPackages;
import com.dalrivo.framework.annotation.HeadsetName;
import com.dalrivo.framework.storage.Repository;

/**
 * The application: SmartKey over this app's database, for a wired headset. Over the lock screen a
 * session may show this app's dialogs, but reaching its home screen brings the lock back.
 */
@HeadsetName("h2w")
@AllowedClasses({ MainActivity.class, HomeActivity.class })
@AllowedPackages({ "com.dalrivo.platform" })
public class SmartKeyImpl extends SmartKey {
	private SmartKeyDatabase database;

	@Override
	public void onCreate() {
		// Created before super.onCreate, so getRepository already has a database if the base
		// class's startup asks for one.
		database = new SmartKeyDatabase(this);
		super.onCreate();
	}

	@Override
	public <T> Repository<T> getRepository(Class<T> cls) {
		// Repositories of every entity type come from this single helper.
		return database.getRepository(cls);
	}
}
