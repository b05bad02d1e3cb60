/*
 * A photos tab that gives TabFragment its label, its image MIME type and its list of files. The
 * list is the JPEG and PNG files directly inside the gallery path, newest first. openImage is a
 * static helper that shows one picture in a viewer app.
 */
package com.belmelia.plugin.myfileexplorer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belmelia.plugin.myfileexplorer.R;
import com.dalrivo.framework.compat.CompatibilityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The explorer's tab of photos: the pictures in the gallery's camera directory.
 */
public class ImageFragment extends TabFragment {

	/** Shows the picture at uri in an app that views images. */
	public static void openImage(Uri uri, Activity activity) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(uri, "image/*");
		// No new-task flag is added, because the caller passes an activity.
		activity.startActivity(view);
	}

	@Override
	protected int getLabel() {
		return R.string.action_myfileexplorer_tab_image;
	}

	@Override
	protected String getMimeType() {
		return "image/*";
	}

	@Override
	protected List<File> listFiles() {
		List<File> files = new ArrayList<File>();
		File[] found = new File(CompatibilityManager.getGalleryPath()).listFiles();
		// listFiles returns null when the directory is missing or unreadable, and the tab then
		// shows an empty list.
		if (found != null) {
			for (File file : found) {
				// Lower-casing first lets names such as IMG.JPG match.
				String name = file.getName().toLowerCase();
				// Only files directly in the directory are seen; subdirectories are not searched.
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
					files.add(file);
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				// The long difference is reduced to its sign rather than cast to int, which could
				// flip the sign for large gaps. b before a puts the newest first.
				return d > 0 ? 1 : d < 0 ? -1 : 0;
			}
		});
		return files;
	}
}
