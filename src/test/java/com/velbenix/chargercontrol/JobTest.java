/*
 * Base for the app tests. Before each test it starts a BackendStandIn server on a free loopback
 * port that serves a new temporary folder, points MainAct at it and clears the cookie. After each
 * test it stops the server. Its helpers write files for the server to serve, run the main looper
 * until a condition holds, and start MainAct up to its loaded page.
 */
package com.velbenix.chargercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/** Each test's backend: the stand-in on loopback, serving a folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    @Rule
    public TemporaryFolder backendFolder = new TemporaryFolder();
    private HttpServer backend;

    @Before
    public void startBackend() throws IOException {
        backend = BackendStandIn.start(backendFolder.getRoot(), 0);
        // MainAct.baseUrl and cookie are static, so they are reset for each test, and each test
        // sees its own server with no cookie from an earlier test.
        MainAct.baseUrl = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        MainAct.cookie = "";
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    File serve(String name, byte[] content) throws IOException {
        // The file is written into the served folder's root under name, and is served there once
        // written.
        return Files.write(new File(backendFolder.getRoot(), name).toPath(), content).toFile();
    }

    /** Runs the main looper, as the phone would, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the first check, so a condition that already holds still
            // gets one full pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets background threads, such as the HTTP server or tasks, make
            // progress between passes.
            Thread.sleep(10);
        }
    }

    static String lastUrl(MainAct activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** MainAct as LaunchAct starts it, once its version check has answered. */
    static MainAct startMain() throws InterruptedException {
        MainAct activity = Robolectric.buildActivity(MainAct.class).setup().get();
        // The wait ends once the page URL ends with /h5/views/index.html, or fails after 10 s.
        idleUntil(() -> lastUrl(activity).endsWith("/h5/views/index.html"));
        return activity;
    }
}
