/*
 * An immutable value object for one album, built by AlbumManager from server JSON. It is
 * Serializable so a list of albums can travel in a broadcast extra.
 */
package com.belmelia.plugin.meizitu.model;

import java.io.Serializable;

/**
 * One online picture album: its title, the web page of the album and the URL of its cover image.
 */
public class MeizituAlbum implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String title;
	private final String url;
	private final String coverUrl;

	public MeizituAlbum(String title, String url, String coverUrl) {
		this.title = title;
		this.url = url;
		this.coverUrl = coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return url;
	}

	public String getOriginalCoverURL() {
		return coverUrl;
	}
}
