package com.velbenix.chargercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velbenix.update.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class StartTest extends JobTest {

    @Test
    public void launcherOpensMainActAfterTwoSeconds() {
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertFalse(launch.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void firstRunInstallsBundledPageAndLoadsItWithBridge() throws Exception {
        MainAct activity = startMain();

        File index = new File(activity.getFilesDir(), "h5/views/index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath())).contains("Android.qrcodeparser()"));
        assertFalse(new File(activity.getFilesDir(), "h5.zip").exists());
        assertEquals("1.27", new UpdateInfo(activity, "").getSavedVersion());
        assertEquals("file:///" + index.getAbsolutePath(), lastUrl(activity));
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") instanceof MainAct.JSObject);
        // The page with the bridge may not read other local files.
        assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
