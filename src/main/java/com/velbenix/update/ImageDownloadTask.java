package com.velbenix.update;

import android.content.Context;

/**
 * Downloads the splash image: DownloadTask without an Updatable, ending in the listener's
 * onDownloadComplete (no dialog when the context is null).
 */
public final class ImageDownloadTask extends DownloadTask {

	public ImageDownloadTask(String url, String file, Context context, DownloadListener listener) {
		// With no updatable, success calls the listener and failure calls nothing.
		super(url, file, context, null);
		setListener(listener);
	}
}
