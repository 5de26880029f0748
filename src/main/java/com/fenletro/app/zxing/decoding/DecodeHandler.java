/*
 * Runs on the decode thread. Each DECODE message carries one NV21 frame (obj bytes, arg1 width,
 * arg2 height), which is read as a full-frame luminance source. That source is decoded with the
 * hints given at construction, and the outcome is posted to the activity's handler, where a
 * failure leads to the next frame request. QUIT ends this thread's message loop.
 */
package com.fenletro.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velbenix.chargercontrol.MipcaActivityCapture;

import java.util.Hashtable;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the activity's handler.
 */
final class DecodeHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(MipcaActivityCapture activity, Hashtable<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case CaptureActivityHandler.DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case CaptureActivityHandler.QUIT:
				// After this the looper handles no more messages, so the decode thread can finish,
				// which quitSynchronously waits on.
				Looper.myLooper().quit();
				break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		// An NV21 frame starts with its luminance plane, width x height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A ReaderException here only means no code was found, so result stays null and a
			// failure is reported.
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Resetting in finally clears the reader's state from this frame, found or not, before
			// the next one.
			multiFormatReader.reset();
		}
		Handler handler = activity.getHandler();
		// With no handler the outcome is dropped, so no further frame is requested and the loop
		// stops.
		if (handler != null) {
			if (result != null) {
				Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
			}
		}
	}
}
