package com.velbenix.chargercontrol;

import android.os.AsyncTask;
import android.util.Log;

import com.smartconfig.core.task.ConfigResult;
import com.smartconfig.core.task.ConfigTask;
import com.smartconfig.core.task.ConfigTaskImpl;

import java.util.List;

final class SmartConfigTask extends AsyncTask {

    private ConfigTask smartConfig;
    private final Object lock = new Object();
    private MainAct activity;

    SmartConfigTask(MainAct activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object... paramArgs) {

        synchronized (this.lock) {
            String ssid = (String) paramArgs[0];
            String bssid = (String) paramArgs[1];
            String password = (String) paramArgs[2];
            boolean multicast = paramArgs[3].equals("YES");
            smartConfig = new ConfigTaskImpl(ssid, bssid, password, multicast, activity);
            smartConfig.setConfigListener(activity.smartConfigCallback);
        }
        return this.smartConfig.executeForResults(1);
    }

    @Override
    protected void onPostExecute(Object obj) {

        ((ConfigResult) ((List) obj).get(0)).isSuccessful();
    }

    public void cancel() {

        synchronized (this.lock) {
            Log.i(activity.logTag, "progress dialog is canceled");
            if (this.smartConfig != null) {
                this.smartConfig.interrupt();
            }
        }
    }
}
