/*
 * A singleton that loads album pages in the background and delivers them to the gallery as a
 * broadcast. A shared page counter, guarded by takePage, decides which page each load asks for.
 * openAlbum hands an album's page to the browser screen. The pages wrap around as described below.
 */
package com.belmelia.plugin.meizitu.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belmelia.plugin.meizitu.MeizituContentActivity;
import com.belmelia.plugin.meizitu.R;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the albums page by page from the album server (action_meizitu_albums_url) and hands each
 * page to the gallery in a LOAD_DATA_DONE broadcast. After the last page it starts again from the
 * first, so the gallery never runs out.
 */
public final class AlbumManager {
	private static final Logger log = LoggerFactory.getLogger(AlbumManager.class);
	private static final AlbumManager instance = new AlbumManager();

	/**
	 * The next page to request, starting at 1. Every load advances it, even one that fails.
	 */
	private int nextPage = 1;

	private AlbumManager() {
	}

	public static AlbumManager getInstance() {
		return instance;
	}

	/** Loads the next page on a worker thread; the broadcast is sent from the main thread. */
	public void loadAlbums(Context context) {
		// The application context outlives the calling screen, so the task holds no reference to
		// that screen.
		final Context app = context.getApplicationContext();
		new AsyncTask<Void, Void, ArrayList<MeizituAlbum>>() {
			@Override
			protected ArrayList<MeizituAlbum> doInBackground(Void... params) {
				try {
					int page = takePage(false);
					ArrayList<MeizituAlbum> albums = fetch(app, page);
					// An empty page past the first is taken as the end of the list. With pages 1
					// to 3, the fourth load gets page 4 empty and fetches page 1 instead, leaving
					// the counter at 2.
					if (albums.isEmpty() && page > 1)
						albums = fetch(app, takePage(true));
					return albums;
				} catch (Exception e) {
					log.error(e);
					// On any failure nothing is broadcast, and the gallery gets no page for this
					// load.
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<MeizituAlbum> albums) {
				if (albums != null)
					app.sendBroadcast(new Intent(MeizituContentActivity.ACTION_LOAD_DATA_DONE)
							.putExtra(MeizituContentActivity.EXTRA_DATA, albums));
			}
		}.execute();
	}

	/** Opens the album's web page in the browser screen. */
	public void openAlbum(Context context, MeizituAlbum album) {
		Intent intent = new Intent("com.dalrivo.intent.action.BROWSER");
		// Needed because the context may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", album.getURL());
		intent.putExtra(MeizituContentActivity.EXTRA_TITLE, album.getTitle());
		context.startActivity(intent);
	}

	/**
	 * Synchronized because several loads can run at once, and each must get its own page number.
	 */
	private synchronized int takePage(boolean restart) {
		if (restart)
			nextPage = 1;
		return nextPage++;
	}

	private static ArrayList<MeizituAlbum> fetch(Context context, int page) throws Exception {
		// The page number is formatted into the URL string resource.
		URL url = new URL(context.getString(R.string.action_meizitu_albums_url, page));
		log.debug("Albums from %s\n", url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream in = connection.getInputStream();
			JSONArray array = new JSONArray(StreamUtils.readString(in));
			ArrayList<MeizituAlbum> albums = new ArrayList<MeizituAlbum>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Each entry must hold title, url and cover. A missing key throws, and loadAlbums
				// turns that into no broadcast for the whole page.
				albums.add(new MeizituAlbum(o.getString("title"), o.getString("url"), o.getString("cover")));
			}
			return albums;
		} finally {
			// Runs even when reading or parsing fails, so the connection is always released.
			connection.disconnect();
		}
	}
}
