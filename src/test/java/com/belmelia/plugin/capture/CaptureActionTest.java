/*
 * Drives the capture action end to end under Robolectric. The setup binds the action to the "*"
 * gesture through its settings runner and lists a launcher as the only running task. Each case
 * then dispatches that virtual gesture and plays the steps Robolectric does not perform itself:
 * the surface change, the autofocus result and the JPEG callback. The camera held by
 * CameraController is the state the cases poll and assert on. A local content provider registered
 * under the media store authority answers the gallery insert, and its latch can hold a save back.
 * Cases check the saved file, the gallery row, the notifications, the share chooser and the
 * camera's release after its timeouts, or the refusal when storage is short.
 */
package com.belmelia.plugin.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture gesture takes a photo into the gallery and posts its notification; the camera's and
 * the window system's parts are played here.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CaptureActionTest {
	/**
	 * One application instance serves every case, so the notification shadow read through it sees
	 * everything the action posts.
	 */
	private final SmartKey app = SmartKey.getInstance();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/** The media store as it answers an app of this target SDK: it takes the file's path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric constructs the provider itself, so the test can only read
		 * what the insert received through the class.
		 */
		static ContentValues inserted;
		/** Holds the save of a photo until counted down. */
		static CountDownLatch saving = new CountDownLatch(0);

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			try {
				saving.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void bindCaptureToClickWithTheLauncherInFront() {
		// Each case's app gets its own capture camera and receiver, as each process does.
		ReflectionHelpers.setStaticField(CaptureCamera.class, "instance", null);
		// Storage must read as mounted before the gesture, or the capture has nowhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers camera 0 with orientation 90 so the action finds a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// A single running task whose top activity is a launcher, which makes the home screen the
		// app in front.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("org.example.launcher", "org.example.launcher.Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(launcher));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CaptureActionRunner runner = new CaptureActionRunner();
		Bundle args = new Bundle();
		// The first ActionEntity whose name is CaptureAction's class name; get(0) throws if the
		// repository holds none.
		args.putSerializable("action_entity", app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", CaptureAction.class.getName())).get(0));
		args.putString("gesture_signature", "*");
		runner.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, runner).commit();
		// Runs the add now so the runner's view exists before saveSetting stores the binding.
		host.getSupportFragmentManager().executePendingTransactions();
		runner.saveSetting();
	}

	/**
	 * Dispatches "*" with equal start and end times, then idles the main looper in 10 ms steps, at
	 * most 200 times (about 2 s), until a camera is held or a toast shows. Either exit lets both
	 * the opening and the refusal cases return promptly; if neither happens it returns without
	 * failing.
	 */
	private void gesture() throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		GestureRecognizer.getInstance().dispatch(new VirtualGesture("*", t, t));
		for (int i = 0; i < 200 && CameraController.getInstance().getHolder().get() == null
				&& ShadowToast.shownToastCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the gesture and plays the window system: the camera it opened previews and has focused. */
	private Camera focusedPreview() throws Exception {
		gesture();
		Camera camera = CameraController.getInstance().getHolder().get();
		// Auto focus is offered on the opened camera's parameters so the action can ask for a
		// focus.
		shadowOf(camera.getParameters()).setSupportedFocusModes("auto");
		// The notification with id -999 is expected while the preview runs and is gone once the
		// photo is saved.
		assertNotNull(shadowOf(notifications).getNotification(-999));

		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		SurfaceView surface = null;
		// Keeps the last SurfaceView among the added windows; if none was added, the next loop
		// fails on null.
		for (View view : windows.getViews())
			surface = view instanceof SurfaceView ? (SurfaceView) view : surface;
		// Every registered callback gets surfaceChanged with a 1×1 size, as the window system
		// would send once the overlay is laid out.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 1, 1);
		// One second of delayed main-thread work lets the action start the preview and request
		// focus before success is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		return camera;
	}

	private static byte[] jpeg() {
		// A blank 120×90 bitmap compressed at quality 90; the same bytes must come back from the
		// saved file.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void theGestureSavesAJpegIntoTheGalleryAndItsNotificationShares() throws Exception {
		// Registers 5000 free and available blocks, against 500 in the refusal case.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		// Inserts into MediaStore.AUTHORITY now reach MediaStoreProvider, so its recorded values
		// can be checked.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Camera camera = focusedPreview();
		byte[] jpeg = jpeg();
		// The JPEG callback the action left on the camera; invoking it hands the action the
		// picture bytes.
		Camera.PictureCallback taken = ReflectionHelpers.getField(camera, "mJpegCallback");
		taken.onPictureTaken(jpeg, camera);
		Notification result = null;
		// Polls up to about 2 s for the result notification with id 999 while the save runs off
		// the main thread.
		for (int i = 0; i < 200 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			result = shadowOf(notifications).getNotification(999);
			Thread.sleep(10);
		}
		File[] photos = new File(CompatibilityManager.getGalleryPath()).listFiles();
		// Exactly one file may exist in the gallery directory, and it must hold the exact JPEG
		// bytes.
		assertEquals(1, photos.length);
		assertArrayEquals(jpeg, Files.readAllBytes(photos[0].toPath()));
		// The gallery row carries the file's absolute path in its DATA column.
		assertEquals(photos[0].getAbsolutePath(), MediaStoreProvider.inserted.getAsString(MediaStore.Images.Media.DATA));
		assertNull(shadowOf(notifications).getNotification(-999));

		// Inflates the notification's RemoteViews into a real view so the share button can be
		// clicked.
		View content = result.contentView.apply(app, null);
		content.findViewById(R.id.capture_notification_iv_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a share intent whose stream is the saved file's URI.
		assertEquals(Uri.fromFile(photos[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Kept open a while for another shot, then let go so the next capture or the torch can have it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(CameraController.getInstance().getHolder().get());
	}

	@Test
	public void aGestureWhileThePhotoBeforeIsStillSavingTakesTheNextOne() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MediaStoreProvider.saving = new CountDownLatch(1);
		try {
			final Camera camera = focusedPreview();
			Camera.PictureCallback taken = ReflectionHelpers.getField(camera, "mJpegCallback");
			// Clearing the field means a non-null value later can only come from a new picture
			// request.
			ReflectionHelpers.setField(camera, "mJpegCallback", null);
			taken.onPictureTaken(jpeg(), camera);

			gesture();
			// Waits up to about 2 s for the second gesture to ask for focus again.
			for (int i = 0; i < 200 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
			assertNotNull(ReflectionHelpers.getField(camera, "mJpegCallback"));
		} finally {
			// Counting down in finally releases the blocked insert even when an assertion fails
			// and leaves the shared latch at zero.
			MediaStoreProvider.saving.countDown();
			// The unanswered shot times out and lets the camera go.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		}
	}

	@Test
	public void theGestureOpensTheCameraWhenNoTaskIsListed() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		// With no task listed, the camera must still open.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		gesture();
		assertNotNull(CameraController.getInstance().getHolder().get());
		// No preview comes, so the camera is let go after its 20 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	@Test
	public void theGestureRefusesWhenStorageIsShort() throws Exception {
		// Only 500 free blocks, so the gesture must show the not-enough-space toast and never take
		// the camera.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 500, 500);
		gesture();
		assertEquals(app.getString(R.string.action_capture_not_enough_space), ShadowToast.getTextOfLatestToast());
		assertNull(CameraController.getInstance().getHolder().get());
	}
}
