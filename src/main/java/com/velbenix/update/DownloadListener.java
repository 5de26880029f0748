package com.velbenix.update;

/**
 * Public Interface which should be implemented
 * by the caller in order to react on download process events.
 */
public interface DownloadListener {
	public void onDownloadComplete();

}
