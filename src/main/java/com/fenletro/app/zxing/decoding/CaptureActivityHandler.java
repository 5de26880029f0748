/*
 * Drives the scan loop on the activity's thread. The constructor starts the decode thread, starts
 * the preview and requests the first frame, which goes to the decode thread's handler as DECODE. A
 * DECODE_FAILED reply requests the next frame, and DECODE_SUCCEEDED passes the Result to the
 * activity. quitSynchronously stops the preview, sends QUIT to the decode thread and waits for it.
 */
package com.fenletro.app.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velbenix.chargercontrol.MipcaActivityCapture;

import java.util.Vector;

/**
 * Runs the scan for MipcaActivityCapture: starts the decode thread and the preview, and asks for one
 * preview frame at a time until a frame decodes.
 */
public final class CaptureActivityHandler extends Handler {

	static final int DECODE = 1;
	static final int QUIT = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;

	private final MipcaActivityCapture activity;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
								  String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet, activity.getViewfinderView());
		// The thread is started before the first request because that request targets this
		// thread's handler.
		decodeThread.start();
		CameraManager.get().startPreview();
		requestDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DECODE_SUCCEEDED:
				activity.handleDecode((Result) message.obj);
				break;
			case DECODE_FAILED:
				requestDecode();
				break;
		}
	}

	private void requestDecode() {
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		// Redrawing the viewfinder here also clears its yellow point state for each new frame.
		activity.drawViewfinder();
	}

	public void quitSynchronously() {
		// Stopping the preview first clears the one-shot callback, so no further frame can be
		// queued for the decode thread.
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			// Waits at most 500 ms; the loop does not depend on the thread having ended.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// the thread ends by itself
		}
		// Dropping replies already queued keeps handleDecode, or another frame request, from
		// running after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
