/*
 * Closes the capture screen when the back button it is attached to is tapped, by finishing that
 * activity.
 */
package com.velbenix.chargercontrol;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private MipcaActivityCapture capture;

    BackClickListener(MipcaActivityCapture capture) {
        this.capture = capture;
    }

    @Override
    public void onClick(View v) {

        capture.finish();
    }
}
