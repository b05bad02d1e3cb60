/*
 * Fills the action_search_url format string with the query, the source and the static from value.
 * from is shared by every build and is read as empty when null.
 */
package com.belmelia.plugin.search.url;

import com.belmelia.plugin.search.R;
import com.dalrivo.framework.SmartKey;

/**
 * Builds the web results URL of a query from the action_search_url string: the encoded query, the
 * source of the search and where the card was opened from.
 */
public final class SearchUrlBuilder {
	/** Where the card was opened from ("extra_from"); every later build reads it. */
	public static String from = "";

	private SearchUrlBuilder() {
	}

	public static String build(String query, String src) {
		return SmartKey.getInstance().getString(R.string.action_search_url, query, src, from == null ? "" : from);
	}
}
