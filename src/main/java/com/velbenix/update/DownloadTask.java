package com.velbenix.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to a file through DownloadProgressFileOutputStream, with a progress dialog when it has a
 * context (cancelling the dialog cancels the download), then hands on to the Updatable or, without
 * one, to the DownloadListener. A failed download of the bundle sends what 4 to UpdateInfo's handler.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private String url;
	private File file;
	private Context context;
	private Updatable updatable;
	private DownloadListener listener = null;
	private ProgressDialog dialog = null;
	/**
	 * -1 when the server sends no length.
	 */
	private int total = 0;
	/**
	 * Package-private, because DownloadProgressFileOutputStream advances it on the background
	 * thread.
	 */
	int downloadedSize = 0;

	public DownloadTask(String url, String file, Context context, Updatable updatable) {
		this.url = url;
		this.file = new File(file);
		this.context = context;
		this.updatable = updatable;
	}

	public final void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Shared with UnzipTask. A touch outside does not close the dialog, but a cancel such as the
	 * back key does reach cancelListener.
	 */
	static ProgressDialog showProgress(Context context, String title, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onPreExecute() {
		if (context != null) {
			dialog = showProgress(context, "Downloading", new DownloadCancelListener(this));
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The 3000 ms limit covers only the connect.
			conn.setConnectTimeout(3000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			total = conn.getContentLength();
			// copyStream prints a failed read or write and stops, so a short count means a failure.
			int size = StreamUtils.copyStream(conn.getInputStream(), new DownloadProgressFileOutputStream(this, file));
			// With total 5000 and 4096 bytes copied, the download fails. With total -1, any count
			// passes. A cancelled task fails even when the file is complete.
			return !isCancelled() && (total < 0 || size == total);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				// Runs on every return, including the early one for a non-200 answer.
				conn.disconnect();
			}
		}
	}

	/** Called by DownloadProgressFileOutputStream after each write; a cancelled task stops the copy here. */
	final void publishProgress(int done) throws IOException {
		if (isCancelled()) {
			// Its message is not shown anywhere. doInBackground sees the short count and reports
			// failure through isCancelled.
			throw new InterruptedIOException("download cancelled");
		}
		super.publishProgress(done);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (dialog != null) {
			// total is set on the background thread, so the max is applied again with each update.
			dialog.setMax(total);
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// A failure reaches only an UpdateInfo, and the listener is never called for it.
		if (!ok) {
			if (updatable instanceof UpdateInfo) {
				((UpdateInfo) updatable).handler.sendEmptyMessage(4);
			}
		} else if (updatable != null) {
			// An updatable takes precedence, so the listener is only used when it is null.
			updatable.update();
		} else if (listener != null) {
			listener.onDownloadComplete();
		}
	}
}
