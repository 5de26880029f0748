/*
 * Watches page load progress and starts the background image's fade the first time a page reaches
 * 100 percent.
 */
package com.velbenix.chargercontrol;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {

    private MainAct activity;

    WebProgressClient(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            // pageLoaded makes the fade run once per activity, so later loads, reloads or back
            // navigation that also reach 100 are ignored; onCreate resets the flag.
            if (!activity.pageLoaded) {
                activity.pageLoaded = true;
                activity.backImage.startAnimation(activity.fadeAnimation);
            }

        }
    }
}
