/*
 * Records the microphone into one AMR file: the constructor fixes the path, start opens the file
 * and hands its descriptor to a MediaRecorder, and stop releases the recorder and closes the file.
 * RECORD_DIR has to exist before start, and Navigator.prepareRecording makes it.
 */
package com.belmelia.plugin.record;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One recording: the microphone's sound, AMR encoded, into RECORD_DIR/&lt;name&gt;.amr. The file is
 * created here and handed to the recorder, which writes into it until stop().
 */
public class RecordStorage {
	/** Where the recordings are kept, ending with a separator. */
	public static final String RECORD_DIR = Environment.getExternalStorageDirectory().getPath() + "/smartkey/record/";

	private final File file;
	private FileOutputStream out;
	private MediaRecorder recorder;

	public RecordStorage(String fileName) {
		file = new File(RECORD_DIR + fileName + ".amr");
	}

	public void start() throws IOException {
		out = new FileOutputStream(file);
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// MediaRecorder needs its source, format, encoder and output set before prepare, and
		// prepare before start; calls out of this order throw IllegalStateException.
		recorder.setOutputFile(out.getFD());
		recorder.prepare();
		recorder.start();
	}

	/** Ends what start() began; the file stays. */
	public void stop() throws IOException {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		if (out != null) {
			out.close();
			out = null;
		}
	}
}
