package com.fenletro.app.zxing.decoding;

import java.util.concurrent.ThreadFactory;

/** Daemon threads, so InactivityTimer never keeps the process alive. */
final class WorkerThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// Must be set before the thread starts, because it can't change on a live thread.
		thread.setDaemon(true);
		return thread;
	}
}
