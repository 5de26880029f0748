/*
 * Handles the splash delay message: on code 0 it starts the main activity and finishes the launch
 * activity, so pressing back does not return to the splash.
 */
package com.velbenix.chargercontrol;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LaunchHandler extends Handler {

    private LaunchAct activity;

    LaunchHandler(LaunchAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // Any other message code is ignored.
        switch (msg.what) {
            case 0:
                activity.startActivity(new Intent(activity, MainAct.class));
                activity.finish();
                break;
        }
    }

}
