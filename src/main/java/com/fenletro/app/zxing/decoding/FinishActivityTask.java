package com.fenletro.app.zxing.decoding;

import android.app.Activity;

/** Closes the scanner when InactivityTimer runs out. */
final class FinishActivityTask implements Runnable {

	private final Activity activity;

	FinishActivityTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on the timer's thread and does not check whether the activity is already finishing.
		activity.finish();
	}
}
