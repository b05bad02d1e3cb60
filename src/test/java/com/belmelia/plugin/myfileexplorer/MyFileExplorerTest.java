/*
 * Creates an empty photo.jpg in the gallery directory and starts the explorer with media type
 * "capture" and the photo's URI, opened through MediaDriver. It checks that the pager sits on its
 * first tab, that the file name shows and that the next started activity views that file.
 */
package com.belmelia.plugin.myfileexplorer;

import static com.belmelia.plugin.MediaDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.belmelia.plugin.MediaDriver;
import com.dalrivo.framework.compat.CompatibilityManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file explorer opens on the tab its extra names, which lists that kind of file; a photo
 * just taken is shown at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFileExplorerTest {

	@Test
	public void theExplorerOpensOnThePhotosTabAndShowsThePhoto() throws Exception {
		MediaDriver driver = new MediaDriver();
		File photo = new File(CompatibilityManager.getGalleryPath(), "photo.jpg");
		// mkdirs returns false when the directory already exists, so this fails on a leftover
		// gallery directory, as it does on an existing file.
		assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
		driver.app.startActivity(new Intent(driver.app, MyFileExplorerActivity.class)
				.putExtra(MyFileExplorerActivity.EXTRA_MEDIA_TYPE, "capture")
				.putExtra(MyFileExplorerActivity.EXTRA_URI, Uri.fromFile(photo)));
		Activity explorer = driver.open(MyFileExplorerActivity.class);
		// The "capture" type selects tab 0.
		assertEquals(0, ((ViewPager) explorer.findViewById(R.id.action_myfileexplorer_pager)).getCurrentItem());
		assertTrue(shows(explorer.getWindow().getDecorView(), "photo.jpg"));

		// Opening with a URI makes the explorer start a VIEW intent for exactly that file.
		Intent view = shadowOf(driver.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(photo), view.getData());
	}
}
