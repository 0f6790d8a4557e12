/*
 * Streams microphone audio straight to the speaker on its own thread. run opens a mono 16-bit 44.1
 * kHz recorder and a streaming player, then loops: it reads a buffer from the mic and writes the
 * bytes read to the player. stopAll clears a flag that the loop checks on each pass; run then
 * stops and releases both devices. Call start rather than run so the loop stays off the caller's
 * thread.
 */
package com.alritro.meap.widget.microphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class NSMeapMicrophone extends Thread {
	static final int frequency = 44100;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Volatile so that a stopAll call from another thread is seen by the loop running in run.
	 */
	volatile boolean flag = true;
	AudioTrack audioTrack;
	AudioRecord audioRecord;

	public void run() {
		// Both buffer sizes are twice the platform minimum for this rate and format.
		int recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;
		int plyBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;
		int num = recBufSize;

		// 实例化audioRecord
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding,
				recBufSize);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, audioEncoding,
				plyBufSize, AudioTrack.MODE_STREAM);

		byte[] recTempByteBuffer = new byte[recBufSize]; 
		// 开始录音
		audioRecord.startRecording();
		audioTrack.play();
		// Play back whatever the microphone records until stopped
		while (flag) {
			try {
				// Only rNum bytes, the count actually read this pass, are passed on to the player.
				int rNum = audioRecord.read(recTempByteBuffer, 0, num); 
				int pNum=0;
				audioTrack.write(recTempByteBuffer, pNum, rNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleanup runs only after the loop exits, on this same thread.
		audioRecord.stop();
		audioRecord.release();
		audioTrack.stop();
		audioTrack.release();
		audioRecord = null;
	}

	public void stopAll() {
		flag = false;
	}

}
