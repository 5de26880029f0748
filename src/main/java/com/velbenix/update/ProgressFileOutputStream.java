/*
 * A file stream that reports extraction progress: each three-argument write adds its count to the
 * task's extractedSize and publishes the running total, so writes of 4096 and then 1000 bytes
 * publish 4096 and then 5096.
 */
package com.velbenix.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class ProgressFileOutputStream extends FileOutputStream {
	private UnzipTask task;
	
	public ProgressFileOutputStream(UnzipTask task, File file) throws FileNotFoundException {
		super(file);
		this.task = task;
	}
	
	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		super.write(buffer, offset, count);
		task.extractedSize += count;
		task.publishProgress(task.extractedSize);
	}
}
