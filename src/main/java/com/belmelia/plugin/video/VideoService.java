/*
 * Records video from the camera as a plugin service. onStartCommand asks CameraController for the
 * camera with this service as the source, and startRecording wires a MediaRecorder to a new .mp4
 * file. stopRecording runs from onDestroy, or from release when another source takes the camera.
 * It finalizes the file, replaces the ongoing notification with one that opens the video list, and
 * closes the camera. Stopping always goes through stop(), so onDestroy runs. The recorder, out and
 * file fields carry the recording between these steps.
 */
package com.belmelia.plugin.video;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a video inside PluginServiceManager. It holds the camera as its source while it runs,
 * shows an ongoing notification with the time elapsed, and stops on
 * "com.belmelia.plugin.video.stop.key.service" or when another source asks for the camera. The
 * finished video is offered by a notification that sends "com.belmelia.plugin.video.start.videolist"
 * with its Uri to VideoReceiver.
 */
@SuppressWarnings("deprecation")
public class VideoService extends PluginService implements Source {
	private static final Logger log = LoggerFactory.getLogger(VideoService.class);
	private static final String ACTION_STOP = "com.belmelia.plugin.video.stop.key.service";
	/**
	 * The recording notification is cancelled before the done notification is shown.
	 */
	private static final int NOTIFICATION_RECORDING = -98;
	private static final int NOTIFICATION_DONE = -97;

	private MediaRecorder recorder;
	private FileOutputStream out;
	private File file;

	/**
	 * Stops the service when ACTION_STOP arrives, which tapping the recording notification sends.
	 */
	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stop();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// From API 33 a receiver registered at run time must say whether it is exported. This one
		// is not, so it takes only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while already recording is ignored, so the camera is not opened a second time.
		if (recorder == null) {
			CameraController.getInstance().open(this, new DeviceCallback<Camera>() {
				@Override
				public void onResult(DeviceHolder<Camera> holder, int code) {
					// A nonzero code means the camera was not obtained. Either failure shows a
					// toast and stops the service, whose onDestroy then closes the camera.
					if (code != 0 || !startRecording(holder.get())) {
						Toast.makeText(VideoService.this, R.string.action_video_toast_open_record_error, Toast.LENGTH_SHORT).show();
						stop();
					}
				}
			}, 0);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		stopRecording();
		super.onDestroy();
	}

	/** Another source wants the camera: the recording ends here and the service stops. */
	@Override
	public void release(ReleaseCallback callback) {
		// The recording ends and the camera is closed before the callback, so the camera is free
		// when the other source gets it.
		stopRecording();
		stop();
		callback.onReleased(0);
	}

	private void stop() {
		getApplicationContext().stopService(new Intent(this, VideoService.class));
	}

	/** Records from camera into a new file of VIDEO_DIR, which is created here for the recorder. */
	private boolean startRecording(Camera camera) {
		new File(VideoHelper.VIDEO_DIR).mkdirs();
		// The name is the label followed by a 14-digit yyyyMMddHHmmss stamp, to the second.
		String name = getString(R.string.action_video_label) + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		file = new File(VideoHelper.VIDEO_DIR + name + ".mp4");
		try {
			out = new FileOutputStream(file);
			// The camera must be unlocked before MediaRecorder.setCamera can use it.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// Sources come first, then the output format, then the encoders, the output file,
			// prepare and start. MediaRecorder throws IllegalStateException when this order is
			// broken.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			log.error(e);
			// On failure the recorder and stream are released and the file is deleted, so no
			// broken video stays in VIDEO_DIR. Returning false makes onResult show the toast and
			// stop.
			if (recorder != null)
				recorder.release();
			recorder = null;
			close();
			file.delete();
			return false;
		}
		// An ongoing notification with a chronometer counting from now; tapping it broadcasts
		// ACTION_STOP.
		notify(NOTIFICATION_RECORDING, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.action_video_icon)
				.setContentTitle(name)
				.setContentText(getString(R.string.action_video_notification_recording))
				.setWhen(System.currentTimeMillis())
				.setUsesChronometer(true)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(ACTION_STOP), 0)));
		return true;
	}

	/** Ends the recording, if one runs, offers its video and lets the camera go. */
	private void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws RuntimeException when no valid data was recorded, for example right
				// after start. The exception is logged and the file is still offered.
				recorder.stop();
			} catch (RuntimeException e) {
				log.error(e);
			}
			recorder.release();
			recorder = null;
			close();
			SystemServices.getNotificationManager(this).cancel(NOTIFICATION_RECORDING);
			// EXTRA_URI carries the file Uri. FLAG_UPDATE_CURRENT makes an existing pending intent
			// from an earlier video carry this video's Uri.
			Intent list = new Intent("com.belmelia.plugin.video.start.videolist").putExtra("EXTRA_URI", Uri.fromFile(file));
			notify(NOTIFICATION_DONE, new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.action_video_icon)
					.setContentTitle(file.getName())
					.setContentText(getString(R.string.action_video_notification_done))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(this, 0, list, PendingIntent.FLAG_UPDATE_CURRENT)));
		}
		// Runs even with no recorder, so the camera is also closed after a failed start.
		CameraController.getInstance().close(this, null);
	}

	private void close() {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			log.error(e);
		}
		// Cleared even when close fails, so a later close does nothing.
		out = null;
	}

	private void notify(int id, NotificationCompat.Builder builder) {
		SystemServices.getNotificationManager(this).notify(id, builder.getNotification());
	}
}
