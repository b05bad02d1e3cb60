/*
 * Sends any Throwable to the error level of the one logger made for this class.
 */
package com.belmelia.plugin.search.util;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

/**
 * The search plugin's error log.
 */
public final class SearchLogger {
	private static final Logger log = LoggerFactory.getLogger(SearchLogger.class);

	private SearchLogger() {
	}

	public static void log(Throwable t) {
		log.error(t);
	}
}
