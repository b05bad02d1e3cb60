/*
 * Formats each message once and prints it to the Android log. While the file-log preference is on,
 * it also appends the message, with a time stamp and the tag, to a file named for the day. Every
 * level method passes through print. All loggers share one static lock on append, so lines written
 * from several threads stay whole and come one after another.
 */
package com.dalrivo.framework.log;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrivo.framework.SmartKey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * printf-style logger writing to the Android log under the class's simple name. While the
 * file-log switch is on, lines also go to today's file <external>/.myLog/.kika/yyyyMMdd.bin, the
 * files the diagnosis report uploads the newest of.
 */
public class Logger {
	private final String tag;

	/**
	 * Package-private, so loggers come from LoggerFactory, which passes the class's simple name as
	 * the tag.
	 */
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

	/**
	 * With no arguments the text is used as it is, so a lone "%" in a message is not read as a
	 * format specifier; a null format becomes "null".
	 */
	private static String format(String format, Object... args) {
		return args.length == 0 ? String.valueOf(format) : String.format(format, args);
	}

	private void print(int priority, String message) {
		Log.println(priority, tag, message);
		if (isFileLogOn()) {
			// A new formatter is made for each line, because SimpleDateFormat instances are not
			// meant to be shared between threads. A line looks like "14:03:07.250 PluginManager:
			// ...".
			append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + message);
		}
	}

	/**
	 * The SmartKey switch, read from the preferences directly: lines may come before the
	 * application has its preferences.
	 */
	private static boolean isFileLogOn() {
		SmartKey app = SmartKey.getInstance();
		// File logging stays off until the application and its base context exist, so early lines
		// reach only the Android log.
		return app != null && app.getBaseContext() != null
				&& PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smartkey.switch.filelog", false);
	}

	private static synchronized void append(String line) {
		File dir = new File(Environment.getExternalStorageDirectory(), ".myLog/.kika");
		dir.mkdirs();
		// The name is worked out for each line, so a line written after midnight starts the next
		// day's file.
		String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".bin";
		try {
			FileWriter out = new FileWriter(new File(dir, name), true);
			out.write(line.endsWith("\n") ? line : line + "\n");
			out.close();
		} catch (IOException e) {
			// Logged straight to the Android log rather than through a Logger, so a failing write
			// cannot call back into append.
			Log.w("Logger", e);
		}
	}
}
