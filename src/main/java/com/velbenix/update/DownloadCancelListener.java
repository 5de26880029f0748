/*
 * When the dialog is cancelled, cancels the given DownloadTask with cancel(true).
 */
package com.velbenix.update;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	private DownloadTask task;
	DownloadCancelListener(DownloadTask task){
		this.task = task;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}

}
