package com.velbenix.chargercontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.velbenix.update.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateTest extends JobTest {

    private static byte[] bundle(String page) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("h5/"));
            zip.putNextEntry(new ZipEntry("h5/views/index.html"));
            zip.write(page.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private static String splashVersion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("chaseball", Context.MODE_PRIVATE)
                .getString("lanchimgversion", null);
    }

    @Test
    public void newerSplashImageIsDownloadedAndTheSameVersionIsNot() throws Exception {
        serve("launch-2.png", new byte[]{1, 2, 3});
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "launch_anim.png");

        Robolectric.buildActivity(LaunchAct.class).setup();
        idleUntil(() -> "2".equals(splashVersion()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
        assertFalse(new File(image.getParentFile(), "lanchimg_downing.png").exists());

        serve("launch-2.png", new byte[]{4, 5, 6});
        LaunchImageUpdater updater = new LaunchImageUpdater(RuntimeEnvironment.getApplication(),
                MainAct.baseUrl + "api/lanchimageversion", image.getParent());
        updater.run();
        idleUntil(() -> true);
        Thread.sleep(500);
        idleUntil(() -> true);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));

        // 10 is newer than 2, though it sorts first as text.
        new File(backendFolder.getRoot(), "launch-2.png").delete();
        serve("launch-10.png", new byte[]{7});
        updater.run();
        idleUntil(() -> "10".equals(splashVersion()));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void sameVersionLoadsThePageAndTheCookieArrives() throws Exception {
        serve("h5-1.27.zip", bundle("same"));
        MainAct activity = startMain();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MainAct.cookie.startsWith("SESSIONID="));
        String sessionId = MainAct.cookie.split(";")[0];
        assertTrue(CookieManager.getInstance().getCookie(MainAct.baseUrl).contains(sessionId));
    }

    @Test
    public void backendDownStillLoadsThePage() throws Exception {
        MainAct.baseUrl = "http://127.0.0.1:1/";
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Another version on the backend: the page loads and the "Upgrade" dialog shows its description. */
    private MainAct offerUpgrade() throws Exception {
        serve("h5-1.28.zip", bundle("<p>page 1.28</p>"));
        serve("h5-1.28.txt", "Faster charging.".getBytes("UTF-8"));
        MainAct activity = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade", shadowOf(dialog).getTitle());
        assertEquals("Faster charging.", shadowOf(dialog).getMessage());
        return activity;
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void upgradeNowInstallsTheNewPageAndReloads() throws Exception {
        MainAct activity = offerUpgrade();
        UpdateInfo info = new UpdateInfo(activity, "");

        activity.webView.loadUrl("about:blank");
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "1.28".equals(info.getSavedVersion()));
        File index = new File(activity.getFilesDir(), "h5/views/index.html");
        assertEquals("<p>page 1.28</p>", new String(Files.readAllBytes(index.toPath()), "UTF-8"));
        assertEquals("file:///" + index.getAbsolutePath(), lastUrl(activity));
    }

    @Test
    public void failedDownloadShowsUpgradeFailureAndKeepsTheVersion() throws Exception {
        offerUpgrade();
        new File(backendFolder.getRoot(), "h5-1.28.zip").delete();

        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Upgrade failure".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.27", new UpdateInfo(RuntimeEnvironment.getApplication(), "").getSavedVersion());
    }
}
