package com.velbenix.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file into a folder through ProgressFileOutputStream, with a progress dialog
 * (cancelling it cancels the task), replacing existing files only when asked, then calls the
 * listener's onDownloadComplete. A failed extraction of the bundle sends what 4 to UpdateInfo's handler.
 */
public class UnzipTask extends AsyncTask<Void, Integer, Boolean> {
	private String zipPath;
	private String targetDir;
	private Context context;
	private DownloadListener listener;
	private boolean replace;
	private ProgressDialog dialog = null;
	private int total = 0;
	int extractedSize = 0;

	public UnzipTask(String zipPath, String targetDir, Context context, DownloadListener listener, boolean replace) {
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		this.context = context;
		this.listener = listener;
		this.replace = replace;
	}

	@Override
	protected void onPreExecute() {
		// context must not be null here, since the dialog is later used without a check.
		dialog = DownloadTask.showProgress(context, "Installing", new DialogCancelListener(this));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			// The first pass sums sizes so that the dialog's maximum is known before extraction.
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				// An unknown size of -1 is counted as 0. For entries of 100, -1 and 50 bytes,
				// total = 150.
				total += Math.max(0, e.nextElement().getSize());
			}
			// Cancellation is checked between entries; within an entry, publishProgress stops the
			// copy.
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && !isCancelled(); ) {
				ZipEntry entry = e.nextElement();
				File file = StreamUtils.entryFile(targetDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (replace || !file.exists()) {
					file.getParentFile().mkdirs();
					int size = StreamUtils.copyStream(zip.getInputStream(entry), new ProgressFileOutputStream(this, file));
					// An entry of unknown size (-1) never matches, so it fails the extraction.
					if (size != entry.getSize()) {
						return false;
					}
				}
			}
			return !isCancelled();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Called by ProgressFileOutputStream after each write; a cancelled task stops the copy here. */
	final void publishProgress(int done) throws IOException {
		if (isCancelled()) {
			throw new InterruptedIOException("extraction cancelled");
		}
		super.publishProgress(done);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// dialog is never null here, because onPreExecute always sets it.
		dialog.setMax(total);
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		dialog.dismiss();
		if (ok) {
			// A success needs a listener, because it is called without a check.
			listener.onDownloadComplete();
		} else if (listener instanceof UpdateInfo) {
			((UpdateInfo) listener).handler.sendEmptyMessage(4);
		}
	}
}
