/*
 * File stream that reports download progress to its DownloadTask by adding each written block's
 * byte count to the task's running total and publishing that total.
 */
package com.velbenix.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class DownloadProgressFileOutputStream extends FileOutputStream
{
	private DownloadTask task;
	public DownloadProgressFileOutputStream(DownloadTask task, File file)
			throws FileNotFoundException {
		super(file);
		this.task = task;
	}

	@Override
	public final void write(byte[] buf, int offset, int count) throws IOException
	{
			super.write(buf, offset, count);
			// Runs only after super.write returns, so a failed write leaves the count unchanged.
			task.downloadedSize += count;
			task.publishProgress(task.downloadedSize);
	}
}
