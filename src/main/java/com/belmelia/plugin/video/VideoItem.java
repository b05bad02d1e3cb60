/*
 * Holds one row of the video list: the id, the shown name, the path and the starting expanded
 * state, all from the constructor. Only the name changes afterwards, through setName.
 */
package com.belmelia.plugin.video;

/**
 * One video in the video list: its position, its name (the file name without ".mp4"), its file's
 * path and whether its row starts expanded.
 */
public class VideoItem {
	private final int id;
	private String name;
	private final String path;
	private final boolean expanded;

	public VideoItem(int id, String name, String path, boolean expanded) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.expanded = expanded;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
