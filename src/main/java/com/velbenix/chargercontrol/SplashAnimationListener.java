/*
 * Ends the splash fade: when the animation started by WebProgressClient finishes, the background
 * image is set to GONE so it no longer takes space, and the notification-launch flag is cleared.
 */
package com.velbenix.chargercontrol;

import android.view.View;
import android.view.animation.Animation;

final class SplashAnimationListener implements Animation.AnimationListener {

    private MainAct activity;

    SplashAnimationListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        activity.backImage.setVisibility(View.GONE);
        if (activity.launchedFromNotification) {
            activity.launchedFromNotification = false;
        }
    }

    /**
     * Repeat and start events need no action.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
