/*
 * Holds one daemon HandlerThread for the process, created when the class loads.
 */
package com.dalrivo.framework;

import android.os.HandlerThread;

/**
 * The process's background thread. SmartKeyService starts it once.
 */
public final class BackgroundThreads {
	private static final HandlerThread thread = new HandlerThread("BackgroundThread");

	static {
		// A thread can be made a daemon only before it starts, so this is done at class load,
		// ahead of any start.
		thread.setDaemon(true);
	}

	private BackgroundThreads() {}

	public static Thread getThread() {
		return thread;
	}
}
