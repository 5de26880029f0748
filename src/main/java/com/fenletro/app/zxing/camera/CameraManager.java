package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera for MipcaActivityCapture, runs its preview and hands single preview frames to
 * the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;
	private final PreviewCallback previewCallback = new PreviewCallback();

	private CameraManager() {
	}

	/**
	 * Only the first call creates the instance, and the context is not used; get() returns null
	 * until init has run.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera to open");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Releasing the camera also ends its preview, so the flag is reset together with the
			// camera.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The callback and its handler are cleared before the stop, so a frame requested
			// earlier can't reach the decoder after it.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what (obj the NV21 bytes, arg1 width, arg2 height). */
	public void requestPreviewFrame(Handler handler, int what) {
		// Without an open camera in preview the request is dropped, and no frame message will come
		// for it.
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
