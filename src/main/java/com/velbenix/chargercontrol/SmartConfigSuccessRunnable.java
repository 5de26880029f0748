/*
 * Tells the page that a device finished smart config by calling localSmartConfigSucc with the
 * result's device id; it runs on the UI thread because it loads a URL into the WebView.
 */
package com.velbenix.chargercontrol;

import android.util.Log;

import com.smartconfig.core.task.ConfigResult;

final class SmartConfigSuccessRunnable implements Runnable {

    private MainAct activity;
    private ConfigResult result;

    SmartConfigSuccessRunnable(MainAct activity, ConfigResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        Log.d("sssid11", result.getDeviceId());
        activity.webView.loadUrl("javascript:localSmartConfigSucc('" + result.getDeviceId() + "')");
    }
}
