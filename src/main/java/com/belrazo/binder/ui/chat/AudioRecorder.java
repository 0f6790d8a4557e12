/*
 * Records microphone audio into an AAC file in an MPEG-4 container through one shared instance.
 * Callers set a directory with setRecordPath, call createFilePath to make a timestamped file under
 * its "chat" subfolder, then call start and later stop. stop releases the MediaRecorder and can
 * delete the file. start writes to whatever recordFilePath holds, so createFilePath has to run
 * before it, and getRecordAbsPath returns the path of the latest file.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

	private static final String logTag = AudioRecorder.class.getSimpleName();

	private MediaRecorder recorder;

	private String recordDir;

	private String recordFilePath;

	private static volatile AudioRecorder instance = null;

	private AudioRecorder() {
	}

	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setRecordPath(String recordDir) {
		this.recordDir = recordDir;
	}

	public String getRecordAbsPath() {
		return recordFilePath;
	}

	public void createFilePath() {
		// The name comes from the current time in milliseconds, so a value of 12345 gives
		// "chat/voice12345.m4a".
		String recordFileName = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a";
		File file = new File(recordDir, recordFileName);
		// if file is exist,do nothing,it will not change the old file.
		if (!file.exists()) {
			// mkdirs creates the "chat" folder under recordDir so that createNewFile can make the
			// file there.
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is stored even when createNewFile failed, and start will still try to write to
		// it.
		recordFilePath = file.getAbsolutePath();
	}

	/**
	 * Returns true only if setOutputFile, prepare and start all succeed. On any exception the
	 * recorder is released and nulled, so a later stop does nothing.
	 */
	public boolean start() {
		boolean hasError = false;
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			recorder.setOutputFile(recordFilePath);
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			hasError = true;
			Log.e(logTag, "start recording error", e);
		} catch (IOException e) {
			hasError = true;
			Log.e(logTag, "start recording error", e);
		} catch (RuntimeException eRTE) {
			hasError = true;
			Log.e(logTag, "start recording error", eRTE );
		} finally {
			if (hasError) {
				recorder.release();
				recorder = null;
			}
		}

		return hasError ? false : true;
	}

	public void stop(boolean delFile) {
		if (recorder != null) {
			try {
				// If stop throws, the error is logged and the finally block still releases the
				// recorder.
				recorder.stop();
			} catch (Throwable e) {
				Log.e(logTag, "AudioRecorder", "stop()", e);
			} finally {
				recorder.release();
				recorder = null;
			}
			// delete the record immediately if requested
			if (delFile && !TextUtils.isEmpty(recordFilePath)) {
				File f = new File(recordFilePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
}
