/*
 * Shows the launch layout for two seconds while a worker thread refreshes the stored launch image,
 * then hands off to the main screen through a delayed handler message.
 */
package com.velbenix.chargercontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class LaunchAct extends Activity {
    /**
     * Version endpoint built from the main screen's base address and handed to the updater thread.
     */
    private final String versionUrl = MainAct.baseUrl + "api/lanchimageversion";
    private Handler splashHandler = new LaunchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);

        String storePathRoot = getApplicationContext().getFilesDir().getAbsolutePath();
        new Thread(new LaunchImageUpdater(this, versionUrl, storePathRoot)).start();
        // Message 0 after 2000 ms is what LaunchHandler turns into the switch to MainAct.
        splashHandler.sendEmptyMessageDelayed(0, 2000);
    }


}
