/*
 * Runs the whole app once and prints what it would show. A BackendStandIn server is started on
 * loopback and its address is set as the chargercontrol.baseUrl property. The test then starts the
 * launcher activity, lets 2 s pass, and builds the activity it started. It then waits for the
 * page, simulates full page progress and reports the splash image, bundle version and cookie. If
 * an "Upgrade" dialog is showing, it presses the positive button and waits for the saved version
 * to change or for a toast. The test has no assertions; its output is the console log.
 */
package com.velbenix.chargercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velbenix.update.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/**
 * The start (README): the app on Robolectric, its host here, against the backend stand-in on this
 * machine's loopback, serving the folder of the setting backend.folder (default target/backend).
 * It prints what the app shows and asserts nothing; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String what) {
        System.out.println("[app] " + what);
    }

    /** Lets the phone run for up to ms milliseconds, real and on the main looper's clock, until done holds. */
    private static void runFor(long ms, BooleanSupplier done) throws InterruptedException {
        // Sleeping for real lets background threads such as downloads progress, while idleFor
        // advances the main looper's clock by the same 50 ms. For example, runFor(2000, ...) runs
        // at most 40 steps.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void showDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("backend.folder", "target/backend"));
        // With port 0, or with backend.port unset, the server binds to any free port, which is
        // read back on the next line.
        HttpServer backend = BackendStandIn.start(folder, Integer.getInteger("backend.port", 0));
        // The property is set before any activity is built, so the app's first requests can use
        // it.
        System.setProperty("chargercontrol.baseUrl", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
        Application app = RuntimeEnvironment.getApplication();
        show("backend stand-in at " + System.getProperty("chargercontrol.baseUrl") + " serving " + folder);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        show(launcherClass.getSimpleName() + " shows the splash layout launch");
        // With a condition that never holds, the full 2 s always pass, long enough for the splash
        // screen's timed start of the next activity.
        runFor(2000, () -> false);
        Intent next = shadowOf(launch).getNextStartedActivity();
        show("after 2 s it starts " + next.getComponent().getShortClassName() + (launch.isFinishing() ? " and closes" : ""));
        File splash = new File(app.getFilesDir(), "launch_anim.png");
        // The prefs file "chaseball" and key "lanchimgversion" are read as they stand, with "1"
        // when the key is absent.
        show("splash image " + (splash.exists() ? "launch_anim.png, version "
                + app.getSharedPreferences("chaseball", 0).getString("lanchimgversion", "1") : "none downloaded"));

        // MainAct is built from the intent the splash screen started, so any extras it set are
        // kept.
        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        runFor(5000, () -> shadowOf(main.webView).getLastLoadedUrl().endsWith("index.html"));
        // The printed text treats the FIT_XY scale type as the mark of the downloaded splash image
        // and any other scale type as the logo.
        show("ivBack shows " + (main.backImage.getScaleType() == ImageView.ScaleType.FIT_XY ? "launch_anim.png" : "the logo")
                + " over the page");
        show("page loaded: " + shadowOf(main.webView).getLastLoadedUrl());
        show("bridge \"Android\": " + shadowOf(main.webView).getJavascriptInterface("Android"));
        show("bundle version " + new UpdateInfo(main, "").getSavedVersion() + ", cookie " + MainAct.cookie);
        // Calls the WebChromeClient directly with progress 100, as the WebView would when the page
        // finishes loading.
        shadowOf(main.webView).getWebChromeClient().onProgressChanged(main.webView, 100);
        runFor(1500, () -> main.backImage.getVisibility() == View.GONE);
        show("page at 100 %: ivBack " + (main.backImage.getVisibility() == View.GONE ? "faded out" : "still shown"));
        showDialog();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test reads only the latest dialog, and only one titled "Upgrade" is pressed.
        if (dialog != null && dialog.isShowing() && "Upgrade".equals(shadowOf(dialog).getTitle())) {
            show("pressing \"Upgrade Now\"");
            String before = new UpdateInfo(main, "").getSavedVersion();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait ends at 10 s, when the saved version differs from the one read before the
            // click, or when any toast has been shown.
            runFor(10000, () -> !before.equals(new UpdateInfo(main, "").getSavedVersion())
                    || ShadowToast.getTextOfLatestToast() != null);
            show("bundle version " + new UpdateInfo(main, "").getSavedVersion() + ", page "
                    + shadowOf(main.webView).getLastLoadedUrl()
                    + (ShadowToast.getTextOfLatestToast() != null ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
        }
        backend.stop(0);
    }
}
