package com.obvivex.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telnotra.qrcode.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs on the DecodeThread: R.id.decode carries a camera frame (obj: its YUV bytes, arg1 its width, arg2
 * its height); a QR code found in it goes back to the capture screen's handler as R.id.decode_succeeded
 * (obj: the zxing Result, data: the frame in grey under DecodeThread.BARCODE_BITMAP), else
 * R.id.decode_failed. R.id.quit ends the thread.
 */
final class DecodeHandler extends Handler {

	private final Handler captureActivityHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Handler captureActivityHandler) {
		this.captureActivityHandler = captureActivityHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			Message.obtain(captureActivityHandler, R.id.decode_failed).sendToTarget();
			return;
		}
		Message message = Message.obtain(captureActivityHandler, R.id.decode_succeeded, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.setData(bundle);
		message.sendToTarget();
	}
}
