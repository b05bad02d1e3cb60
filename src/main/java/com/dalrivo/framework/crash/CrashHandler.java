/*
 * Puts a report step in front of the previous default uncaught-exception handler.
 */
package com.dalrivo.framework.crash;

/**
 * Reports an uncaught exception through onUncaughtException, then hands it to the handler that
 * was the default when this one was made.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured when this object is created, so install it after any handler it should pass on to;
	 * when there was none, only the report runs.
	 */
	private final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		onUncaughtException(thread, ex);
		if (next != null)
			next.uncaughtException(thread, ex);
	}

	protected abstract void onUncaughtException(Thread thread, Throwable ex);
}
