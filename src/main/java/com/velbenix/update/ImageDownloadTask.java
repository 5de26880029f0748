package com.velbenix.update;

import android.content.Context;

/**
 * Downloads the splash image: DownloadTask2 without an Updatable, ending in the listener's
 * onDownloadComplete (no dialog when the context is null).
 */
public final class ImageDownloadTask extends DownloadTask2 {

	public ImageDownloadTask(String url, String file, Context context, DownloadListener listener) {
		super(url, file, context, null);
		setListener(listener);
	}
}
