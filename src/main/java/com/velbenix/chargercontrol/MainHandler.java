/*
 * Turns bridge message codes into actions on the main thread, where the handler is created: 11
 * opens the QR capture activity for a result, 12 initialises and starts the BLE scan with the
 * activity as listener, and 13 stops it.
 */
package com.velbenix.chargercontrol;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

    private MainAct activity;

    MainHandler(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 11:
            {
                Intent openCameraIntent = new Intent(activity, MipcaActivityCapture.class);
                // Request code 20 must match the check in MainAct.onActivityResult.
                activity.startActivityForResult(openCameraIntent, 20);
            }
                break;
            case 12:
            {
                activity.bleScanner.initialize(activity, activity);
                activity.bleScanner.startScan();
            }
                break;
            case 13:
            {
                activity.bleScanner.stopScan();
            }
                break;
            default:
                break;
        }
    }
}
