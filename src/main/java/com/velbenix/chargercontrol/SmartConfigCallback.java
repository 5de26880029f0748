/*
 * Receives each configuration result from the smart config library and hands it to
 * SmartConfigSuccessRunnable on the UI thread, so the WebView is touched only there.
 */
package com.velbenix.chargercontrol;

import com.smartconfig.core.task.ConfigListener;
import com.smartconfig.core.task.ConfigResult;

final class SmartConfigCallback implements ConfigListener {

    private MainAct activity;

    SmartConfigCallback(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResultAdded(ConfigResult result) {
        activity.runOnUiThread(new SmartConfigSuccessRunnable(activity, result));
    }
}
