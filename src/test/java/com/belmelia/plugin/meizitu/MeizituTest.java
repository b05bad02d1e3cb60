/*
 * Runs the picture gallery plugin against a local AlbumServer listening on the port of the
 * configured albums URL. PluginRun helpers bind "*", press it and open the started dialog. The
 * first case waits until the pager lists all five albums and checks that the first album's title
 * link opens WebActivity with that album's URL. It then waits for the cover bitmap, saves the
 * picture through the context menu and finds it in the media store. The second case clears the
 * active network and expects only a toast.
 */
package com.belmelia.plugin.meizitu;

import static com.belmelia.plugin.PluginRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.plugin.PluginRun;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.platform.WebActivity;
import com.dalrivo.stubs.AlbumServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The picture gallery pages through the albums of the album server and saves a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MeizituTest {

	@Test
	public void theGestureLoadsTheAlbumsAndAPictureCanBeSaved() throws Exception {
		SmartKey app = SmartKey.getInstance();
		// The port comes from the albums URL formatted for page 1, so the server listens where the
		// plugin fetches.
		int port = Uri.parse(app.getString(R.string.action_meizitu_albums_url, 1)).getPort();
		// The server offers 5 albums, the count the pager must reach.
		AlbumServer server = new AlbumServer(port, 5);
		try {
			PluginRun.bind(MeizituSettingPage.class, MeizituAction.class.getName(), "*");
			PluginRun.press("*");
			PoolableActivity host = (PoolableActivity) PluginRun.openStartedDialog();
			final ViewPager pager = (ViewPager) host.findViewById(R.id.action_meizitu_gallery_albums);
			// The first page (3 albums) asks for the next one as soon as its first cover shows.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return pager.getAdapter().getCount() == 5;
				}
			});
			assertEquals(5, pager.getAdapter().getCount());
			// The tag "layout0" marks the first album's page.
			final ImageView cover = (ImageView) pager.findViewWithTag("layout0").findViewById(R.id.action_meizitu_album_cover_image);
			assertEquals("Album 1", ((TextView) pager.findViewWithTag("layout0").findViewById(R.id.action_meizitu_album_cover_title)).getText());
			pager.findViewWithTag("layout0").findViewById(R.id.action_meizitu_title_link).performClick();
			Intent link = shadowOf(app).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
			// The link carries the album's URL on the local server, built from the same port.
			assertEquals("http://127.0.0.1:" + port + "/album/1", link.getStringExtra("url"));
			// Saving needs the cover decoded, so the case waits until the image view holds a
			// bitmap.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return cover.getDrawable() instanceof BitmapDrawable;
				}
			});

			// Storage reads as mounted only now, just before the save.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Selects the save item directly on the plugin's context-item handler instead of
			// opening a menu.
			host.getPlugin().onContextItemSelected(new RoboMenuItem(R.id.action_meizitu_context_menu_item_save_into_phone));
			assertEquals(app.getString(R.string.action_meizitu_toast_save_image_successed), ShadowToast.getTextOfLatestToast());
			// The first media store row must open and yield at least one byte.
			Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, null, null, null);
			assertTrue(saved.moveToFirst());
			Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
			assertTrue(app.getContentResolver().openInputStream(picture).read() >= 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoNetworkTheGestureSaysSo() throws Exception {
		SmartKey app = SmartKey.getInstance();
		// No active network, so the gesture must only toast.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PluginRun.bind(MeizituSettingPage.class, MeizituAction.class.getName(), "*");
		PluginRun.press("*");
		waitFor(new Callable<String>() {
			@Override
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals(app.getString(R.string.action_meizitu_toast_check_network), ShadowToast.getTextOfLatestToast());
		// No activity is started in that case.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
