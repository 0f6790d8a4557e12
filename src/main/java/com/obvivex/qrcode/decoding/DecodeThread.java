/*
 * Runs a Looper on its own thread that hosts a DecodeHandler wired to the capture handler. A latch
 * makes getDecodeHandler block until run has created that handler.
 */
package com.obvivex.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private Handler decodeHandler;
	private final CountDownLatch handlerInitLatch;
	private final Handler captureActivityHandler;

	public DecodeThread(Handler captureActivityHandler) {
		this.captureActivityHandler = captureActivityHandler;
		handlerInitLatch = new CountDownLatch(1);
	}

	/**
	 * Waits for run to create the handler; if interrupted while waiting, it may return null.
	 */
	public Handler getDecodeHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		return decodeHandler;
	}

	public void run() {
		Looper.prepare();
		decodeHandler = new DecodeHandler(captureActivityHandler);
		// Released after the handler is assigned and before loop, which does not return while the
		// looper runs.
		handlerInitLatch.countDown();
		Looper.loop();
	}

}
