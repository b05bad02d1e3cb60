/*
 * A binder for callers in the same process: it holds the service, so a bound client casts the
 * binder and calls getService to reach the object directly.
 */
package com.dalrivo.framework.plugin;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of a local service: it hands out the service itself.
 */
public class ServiceHolder<T extends Service> extends Binder {
	private final T service;

	public ServiceHolder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
