/*
 * Verifies that, with Manufacturer.HTC set, switching SmartKey on inserts one call-log row with an
 * empty number and switching it off removes it. The phone's call log is replaced by an in-memory
 * SQLite provider registered under CallLog.AUTHORITY. The compatibility manager is set up with the
 * flag, and the platform service is created and started before any switch change. Each change is
 * followed by idling the main looper before the rows are counted.
 */
package com.dalrivo.framework.compat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.util.Manufacturer;
import com.dalrivo.platform.SmartKeyServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCallLogCalls;

/**
 * On an HTC, a blank outgoing call stands at the top of the call log while SmartKey is on.
 */
@RunWith(RobolectricTestRunner.class)
public class HtcCallLogTest {

	/** The phone's call log, as a table in memory. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) opens a database held only in memory, so each provider
		 * instance starts empty.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// Column names follow CallLog.Calls; if a value is written to a column missing here,
			// SQLiteDatabase.insert returns -1 and the returned URI ends in -1.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER, new INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored: every request goes to the one calls table.
			return db.query("calls", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the requested URI, as a content provider insert returns
			// it.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("calls", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("calls", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Counts rows whose number is the empty string, closing the cursor before returning.
	 */
	private static int blankCalls(SmartKey app) {
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ''", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void blankCallFollowsTheSwitch() {
		SmartKey app = SmartKey.getInstance();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ShadowCallLogCalls.setLastOutgoingCall("10086");
		Manufacturer.HTC = true;
		CompatibilityManager.getInstance().fixCompatibility(app);
		Robolectric.buildService(SmartKeyServiceImpl.class).create().startCommand(0, 1);

		// Off first gives 0; on must then give exactly one blank row, and off again must remove
		// it.
		SmartKey.setSwitchOn(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, blankCalls(app));
		SmartKey.setSwitchOn(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, blankCalls(app));
		SmartKey.setSwitchOn(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, blankCalls(app));
	}
}
