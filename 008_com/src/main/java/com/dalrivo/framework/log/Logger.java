package com.dalrivo.framework.log;

import android.util.Log;

/**
 * printf-style logger writing to the Android log under the class's simple name.
 */
public class Logger {
	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String format, Object... args) {
		print(Log.DEBUG, format(format, args));
	}

	public void debug(Throwable t) {
		print(Log.DEBUG, Log.getStackTraceString(t));
	}

	public void info(String format, Object... args) {
		print(Log.INFO, format(format, args));
	}

	public void warn(String format, Object... args) {
		print(Log.WARN, format(format, args));
	}

	public void warn(Throwable t) {
		print(Log.WARN, Log.getStackTraceString(t));
	}

	public void error(String format, Object... args) {
		print(Log.ERROR, format(format, args));
	}

	public void error(Throwable t) {
		print(Log.ERROR, Log.getStackTraceString(t));
	}

	public void log(String format, Object... args) {
		print(Log.VERBOSE, format(format, args));
	}

	public void log(Throwable t) {
		print(Log.VERBOSE, Log.getStackTraceString(t));
	}

	private static String format(String format, Object... args) {
		return args.length == 0 ? String.valueOf(format) : String.format(format, args);
	}

	private void print(int priority, String message) {
		Log.println(priority, tag, message);
	}
}
