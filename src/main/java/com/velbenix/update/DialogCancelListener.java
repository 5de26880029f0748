/*
 * Cancelling the dialog calls cancel(true) on the UnzipTask this listener was built with.
 */
package com.velbenix.update;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private UnzipTask task;
	
	DialogCancelListener(UnzipTask task) {
		this.task = task;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}

}
