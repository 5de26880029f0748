/*
 * Hands one preview frame, with the preview size from the camera's parameters, to the handler last
 * set, then forgets that handler. Each setHandler call therefore gets at most one frame, and
 * frames with no handler set are dropped.
 */
package com.fenletro.app.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

@SuppressWarnings("deprecation")
final class PreviewCallback implements Camera.PreviewCallback {

	private Handler handler;
	private int what;

	void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (handler != null) {
			handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			handler = null;
		}
	}
}
