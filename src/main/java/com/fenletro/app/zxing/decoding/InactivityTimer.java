/*
 * Keeps at most one pending delayed FinishActivityTask on a single-thread scheduled executor. The
 * constructor starts it, each resetTimer() replaces it with a fresh one, and shutdown() cancels it
 * and stops the executor.
 */
package com.fenletro.app.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity.
 */
public class InactivityTimer {

    private final ScheduledExecutorService executor;
    private final Activity activity;
    private ScheduledFuture<?> timerFuture = null;

    public InactivityTimer(Activity activity) {
        executor = Executors.newSingleThreadScheduledExecutor(new WorkerThreadFactory());
        this.activity = activity;
        resetTimer();
    }

    private void cancelTimer() {
        if (timerFuture != null) {
            // cancel(true) interrupts the task if it is already running, and clearing the field
            // turns a second cancel into a no-op.
            timerFuture.cancel(true);
            timerFuture = null;
        }
    }

    public final void resetTimer() {
        cancelTimer();
        // 5分钟无操作后结束Activity
        timerFuture = executor.schedule(new FinishActivityTask(activity),
                5 * 60L, TimeUnit.SECONDS);
    }

    public final void shutdown() {
        cancelTimer();
        executor.shutdown();
    }

}
