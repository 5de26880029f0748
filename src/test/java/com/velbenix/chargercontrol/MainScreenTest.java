/*
 * Tests MainAct's screen behaviour, driven through Robolectric. It covers the offline start: a
 * dialog appears, and its negative button opens wireless settings. Back first navigates the
 * WebView, then shows a toast, then finishes on a second press. The bridge's exitApp closes the
 * activity, and pause and resume are reported to the page as javascript calls.
 */
package com.velbenix.chargercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends JobTest {

    private static boolean pressBack(MainAct main) {
        // Only the key-down event is sent, and the return value says whether MainAct consumed it.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void offlineStartAsksToCheckTheNetworkAndSetupOpensWirelessSettings() throws Exception {
        startMain();
        // When the network is up, the start shows no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before a second MainAct is built, so that activity starts
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainAct.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check network", shadowOf(dialog).getTitle());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // One looper pass runs what the button click posted before the started activity is read.
        idleUntil(() -> true);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
    }

    @Test
    public void backGoesBackInThePageThenAsksOnceAndExits() throws Exception {
        MainAct main = startMain();
        shadowOf(main.webView).setCanGoBack(true);
        assertTrue(pressBack(main));
        // When the WebView can go back, one press must go back exactly once and leave the activity
        // running.
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(main.webView).setCanGoBack(false);
        pressBack(main);
        // With no page history, the first press only shows the toast.
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        // The second press exits.
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitAppClosesMainAct() throws Exception {
        MainAct main = startMain();
        ((MainAct.JSObject) shadowOf(main.webView).getJavascriptInterface("Android")).exitApp();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageIsToldOfBackgroundAndForeground() throws Exception {
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = controller.get();
        idleUntil(() -> lastUrl(main).endsWith("/h5/views/index.html"));

        // Each lifecycle step must load its own javascript call, which is checked right after the
        // call with no idling.
        controller.pause();
        assertEquals("javascript:localEnterBackground()", lastUrl(main));
        controller.resume();
        assertEquals("javascript:localEnterForeground()", lastUrl(main));
    }
}
