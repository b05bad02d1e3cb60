/*
 * Covers the video plugin through MediaDriver. Binding VideoAction to "*" and gesturing starts a
 * recording that holds the camera through VideoService; a second gesture stops it and empties the
 * camera holder. The finished-recording notification leads to the file explorer, and the video
 * list activity opens rename and delete dialogs that act on files in VideoHelper.VIDEO_DIR.
 * External storage is reported as mounted before every test.
 */
package com.belmelia.plugin.video;

import static com.belmelia.plugin.MediaDriver.idle;
import static com.belmelia.plugin.MediaDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.belmelia.plugin.MediaDriver;
import com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.device.camera.CameraController;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The video gesture starts and stops a recording with the camera; videos are renamed and deleted
 * from their list.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private MediaDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new MediaDriver();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void theGestureStartsAVideoAndTheNextStopsItAndTheVideosShowIt() throws Exception {
		// Registers one camera so there is a device to open for recording.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		driver.bind("*", VideoAction.class, new VideoActionRunner());
		ShadowNotificationManager notifications = shadowOf(SystemServices.getNotificationManager(driver.app));
		driver.gesture("*");
		assertEquals(16, driver.runManager());
		assertTrue(CameraController.getInstance().getHolder().getSource() instanceof VideoService);
		// While recording, no service connection is left bound and the stop key service name is
		// kept in the app.
		assertTrue(shadowOf(driver.app).getBoundServiceConnections().isEmpty());
		assertTrue(driver.keptInApp("com.belmelia.plugin.video.stop.key.service"));
		// The first notification must carry FLAG_ONGOING_EVENT while the recording runs.
		assertTrue((notifications.getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		driver.gesture("*");
		assertEquals(32, driver.runManager());
		// After the second gesture the camera holder is empty, and the recorded file is taken as
		// the first entry in the listing.
		assertEquals(null, CameraController.getInstance().getHolder().get());
		File video = VideoHelper.listVideoFiles(VideoHelper.VIDEO_DIR).get(0);

		// The notification now at index 0 is the finished one; the test resends its saved content
		// intent as a broadcast, and the explorer that opens must list the file.
		Notification done = notifications.getAllNotifications().get(0);
		driver.app.sendBroadcast(shadowOf(done.contentIntent).getSavedIntent());
		Activity explorer = driver.open(MyFileExplorerActivity.class);
		assertTrue(shows(explorer.getWindow().getDecorView(), video.getName()));
	}

	@Test
	public void aVideoIsRenamedAndDeletedFromTheList() throws Exception {
		// Creates an empty first.mp4 directly so the list has one entry without recording; the
		// path is VIDEO_DIR plus the name, so VIDEO_DIR must end with a separator.
		new File(VideoHelper.VIDEO_DIR).mkdirs();
		File video = new File(VideoHelper.VIDEO_DIR + "first.mp4");
		assertTrue(video.createNewFile());
		driver.app.startActivity(new Intent(driver.app, VideoListActivity.class));
		Activity list = driver.open(VideoListActivity.class);
		assertTrue(shows(list.getWindow().getDecorView(), "first"));
		assertTrue(driver.keptInApp(VideoListActivity.VIDEO_DELETE));

		// btn1 on the row opens the rename dialog; btn3, further down, opens the delete dialog.
		list.findViewById(R.id.action_video_list_child_btn1).performClick();
		Activity rename = driver.open(VideoRenameDialog.class);
		((EditText) rename.findViewById(R.id.action_video_rename_dialog_et)).setText("second");
		rename.findViewById(R.id.action_video_rename_dialog_ok).performClick();
		idle();
		assertTrue(new File(VideoHelper.VIDEO_DIR + "second.mp4").exists() && !video.exists());

		list.findViewById(R.id.action_video_list_child_btn3).performClick();
		driver.open(VideoDeleteDialog.class).findViewById(R.id.action_video_delete_dialog_ok).performClick();
		// The clock is advanced by one second rather than just idled, so work that the delete
		// dialog posts with a delay also runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(new File(VideoHelper.VIDEO_DIR + "second.mp4").exists());
	}

	@Test
	public void aVideoOutOfSightThatIsGoneAlreadyCannotBeDeleted() throws Exception {
		new File(VideoHelper.VIDEO_DIR).mkdirs();
		// Twelve files whose modified times fall by 1000 ms from video0 to video11, giving the
		// listing a definite order and enough entries for the last index to lie out of sight.
		for (int i = 0; i < 12; i++) {
			File video = new File(VideoHelper.VIDEO_DIR + "video" + i + ".mp4");
			assertTrue(video.createNewFile() && video.setLastModified(1000000000000L - i * 1000));
		}
		driver.app.startActivity(new Intent(driver.app, VideoListActivity.class));
		driver.open(VideoListActivity.class);
		// The file at the last index is deleted behind the list's back, then the delete dialog is
		// opened for that position directly, as a row would open it.
		int last = VideoHelper.listVideoFiles(VideoHelper.VIDEO_DIR).size() - 1;
		assertTrue(VideoHelper.listVideoFiles(VideoHelper.VIDEO_DIR).get(last).delete());

		Bundle bundle = new Bundle();
		bundle.putInt("pos", last);
		VideoHelper.showDialog(VideoDeleteDialog.class, bundle, driver.app);
		driver.open(VideoDeleteDialog.class).findViewById(R.id.action_video_delete_dialog_ok).performClick();
		idle();
		// Deleting a file that is already gone must show the action_video_list_toast3 message.
		assertEquals(driver.app.getString(R.string.action_video_list_toast3), ShadowToast.getTextOfLatestToast());
	}
}
