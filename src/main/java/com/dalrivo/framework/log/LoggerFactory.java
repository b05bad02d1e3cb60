/*
 * Creates a fresh Logger on each call, tagged with the class's simple name.
 */
package com.dalrivo.framework.log;

public final class LoggerFactory {
	private LoggerFactory() {}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}
}
