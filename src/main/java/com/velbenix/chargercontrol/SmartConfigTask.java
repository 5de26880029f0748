/*
 * Runs one smart config attempt in the background. doInBackground reads SSID, BSSID, password and
 * a YES or NO multicast flag by position, builds a ConfigTaskImpl wired to the activity's shared
 * callback, and blocks until the library returns; results also reach the page through that
 * callback. cancel may be called from the page at any time and interrupts the running
 * configuration.
 */
package com.velbenix.chargercontrol;

import android.os.AsyncTask;
import android.util.Log;

import com.smartconfig.core.task.ConfigResult;
import com.smartconfig.core.task.ConfigTask;
import com.smartconfig.core.task.ConfigTaskImpl;

import java.util.List;

final class SmartConfigTask extends AsyncTask<String, Void, List<ConfigResult>> {

    private ConfigTask smartConfig;
    /**
     * Guards smartConfig so cancel sees either null or a task that already has its listener set.
     */
    private final Object lock = new Object();
    private MainAct activity;

    SmartConfigTask(MainAct activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<ConfigResult> doInBackground(String... params) {

        synchronized (this.lock) {
            String ssid = params[0];
            String bssid = params[1];
            String password = params[2];
            // Only the exact string YES enables multicast; the bridge always sends YES or NO.
            boolean multicast = params[3].equals("YES");
            smartConfig = new ConfigTaskImpl(ssid, bssid, password, multicast, activity);
            smartConfig.setConfigListener(activity.smartConfigCallback);
        }
        // Runs outside the lock, so cancel can take it and interrupt while this call blocks.
        return this.smartConfig.executeForResults(1);
    }

    @Override
    protected void onPostExecute(List<ConfigResult> results) {

        results.get(0).isSuccessful();
    }

    public void cancel() {

        synchronized (this.lock) {
            // Cancelling before doInBackground has built the task has no effect, since smartConfig
            // is still null.
            Log.i(activity.logTag, "progress dialog is canceled");
            if (this.smartConfig != null) {
                this.smartConfig.interrupt();
            }
        }
    }
}
