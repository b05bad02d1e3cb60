/*
 * Drives the record plugin through MediaDriver, which binds "*" to RecordAction before each case
 * with the microphone feature reported. The first case runs a start gesture and a stop gesture and
 * checks runManager's returned value after each. It also checks the recording service, the ongoing
 * notification and the running timer, and that the finished notification leads to an explorer
 * listing the new file. Other cases rename and delete hand-made files from the list, close a
 * finished recording screen, turn the record directory into a plain file so writing fails, and
 * unmount storage to see the recording refused.
 */
package com.belmelia.plugin.record;

import static com.belmelia.plugin.MediaDriver.idle;
import static com.belmelia.plugin.MediaDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelia.plugin.MediaDriver;
import com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.app.PendingActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The record gesture starts and stops a recording; the recordings are renamed and deleted from
 * their list.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private MediaDriver driver;

	@Before
	public void bindClick() throws Exception {
		driver = new MediaDriver();
		driver.bind("*", RecordAction.class, new RecordActionRunner());
		shadowOf(driver.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
	}

	@Test
	public void theGestureStartsARecordingAndTheNextStopsItAndListsTheFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowNotificationManager notifications = shadowOf(SystemServices.getNotificationManager(driver.app));
		driver.gesture("*");
		// runManager returns 16 after the start gesture, against 32 after the stop and 0 when
		// refused.
		assertEquals(16, driver.runManager());
		// Starting leaves no bound connection, while the manager holds the recording service.
		assertTrue(shadowOf(driver.app).getBoundServiceConnections().isEmpty());
		assertNotNull(driver.manager.get().getPluginService(new ComponentName(driver.app, RecordingService.class)));
		assertTrue(driver.keptInApp("com.belmelia.plugin.record.stop.key.service"));
		assertTrue((notifications.getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		TextView time = (TextView) driver.open(RecordContentActivity.class).findViewById(R.id.action_record_tv_time);
		assertTrue(driver.keptInApp(RecordContentActivity.SET_TIME));
		// Polls up to 500 rounds of 10 ms (about 5 s) for the timer to leave 00:00:00. Between 1
		// and 9 seconds is accepted.
		for (int i = 0; i < 500 && "00:00:00".equals(time.getText().toString()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(time.getText().toString().matches("00:00:0[1-9]"));

		driver.gesture("*");
		assertEquals(32, driver.runManager());
		// Stopping removes the recording service from the manager.
		assertNull(driver.manager.get().getPluginService(new ComponentName(driver.app, RecordingService.class)));
		// The first listed recording must be named after the record label.
		File file = Navigator.listRecordFiles(RecordStorage.RECORD_DIR).get(0);
		assertTrue(file.getName().startsWith(driver.app.getString(R.string.action_record_label)));

		// The finished notification has id -99. Its content intent's saved intent is launched
		// through PendingActivity, which must lead to the explorer.
		Notification done = notifications.getNotification(-99);
		Robolectric.buildActivity(PendingActivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup();
		Activity explorer = driver.open(MyFileExplorerActivity.class);
		assertTrue(shows(explorer.getWindow().getDecorView(), file.getName()));
	}

	@Test
	public void aRecordingIsRenamedAndDeletedFromTheList() throws Exception {
		new File(RecordStorage.RECORD_DIR).mkdirs();
		File older = new File(RecordStorage.RECORD_DIR + "older.amr");
		File newer = new File(RecordStorage.RECORD_DIR + "newer.amr");
		// older is backdated 60 s before newer; the chain fails if either file already exists.
		assertTrue(older.createNewFile() && newer.createNewFile() && older.setLastModified(newer.lastModified() - 60000));
		Bundle bundle = new Bundle();
		// isRunning false opens the list without a recording in progress.
		bundle.putBoolean("isRunning", false);
		Navigator.startActivityWithExtras(RecordListActivity.class, bundle, driver.app);
		Activity list = driver.open(RecordListActivity.class);
		assertTrue(driver.keptInApp(RecordListActivity.RECORD_DELETE));

		// findViewById returns the first row's button, and the rename check shows that row is the
		// newer file.
		list.findViewById(R.id.action_record_list_child_btn1).performClick();
		Activity rename = driver.open(RecordRenameDialog.class);
		((EditText) rename.findViewById(R.id.action_record_rename_dialog_et)).setText("renamed");
		rename.findViewById(R.id.action_record_rename_dialog_ok).performClick();
		idle();
		assertTrue(new File(RecordStorage.RECORD_DIR + "renamed.amr").exists() && !newer.exists());
		assertTrue(shows(list.getWindow().getDecorView(), "renamed"));

		list.findViewById(R.id.action_record_list_child_btn3).performClick();
		driver.open(RecordDeleteDialog.class).findViewById(R.id.action_record_delete_dialog_ok).performClick();
		// One second of idle time lets the delete finish before the file is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(new File(RecordStorage.RECORD_DIR + "renamed.amr").exists());
		// Only the chosen row is deleted; the older file stays.
		assertTrue(older.exists());
	}

	@Test
	public void aFinishedRecordingOpensTheListAndLetsTheServiceGo() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRunning", false);
		bundle.putString("fileName", "done");
		Navigator.startActivityWithExtras(RecordContentActivity.class, bundle, driver.app);
		driver.open(RecordContentActivity.class).findViewById(R.id.action_record_top_other).performClick();
		driver.open(RecordListActivity.class);
		// Leaving the finished screen for the list must release any binding.
		assertTrue(shadowOf(driver.app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void aRecordingThatCannotBeWrittenEndsWithAnError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Empties and deletes the record directory, then creates a plain file at its path, so the
		// recorder cannot write there.
		File dir = new File(RecordStorage.RECORD_DIR);
		for (File file : Navigator.listRecordFiles(RecordStorage.RECORD_DIR))
			file.delete();
		dir.delete();
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		try {
			driver.gesture("*");
			// Both the start and the stop commands are forwarded before the permission-check
			// failure toast is expected.
			assertEquals(16, driver.runManager());
			assertEquals(32, driver.runManager());
			assertEquals(driver.app.getString(R.string.action_record_toast_record_fail_for_checking_permission),
					ShadowToast.getTextOfLatestToast());
		} finally {
			// Removing the plain file in finally keeps it from blocking later recordings.
			dir.delete();
		}
	}

	@Test
	public void recordingIsRefusedWithoutStorage() throws Exception {
		// Storage reads as removed, so the gesture must be refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		driver.gesture("*");
		// Polls up to about 3 s for the toast.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(driver.app.getString(R.string.action_record_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(0, driver.runManager());
	}
}
