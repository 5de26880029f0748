/*
 * Tests the QR scanner from end to end under Robolectric. The page's qrcodeparser opens
 * MipcaActivityCapture for result. Preview frames are pushed through the shadow camera until one
 * decodes, and the result intent is handed back to MainAct, which must pass the text to the page
 * with its quotes escaped. The scanner's back button must close it with RESULT_CANCELED.
 */
package com.velbenix.chargercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

public class QrScanTest extends JobTest {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Before
    public void beepIsPlayable() {
        // Every media source gets info of 150 ms duration and no preparation delay, so the beep
        // played on a scan can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /** An NV21 preview frame: white, with the QR code of text in its middle when text isn't null. */
    private static byte[] frame(String text) throws Exception {
        // An NV21 frame holds a luminance plane of WIDTH x HEIGHT bytes followed by half that
        // again of chroma: 640 x 480 x 3 / 2 = 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // 128 is neutral chroma, so the frame is plain white where luminance is 255.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // The 300 x 300 code is centred, with offsets (640 - 300) / 2 = 170 across
                        // and (480 - 300) / 2 = 90 down, and its dark modules set to luminance 0.
                        frame[(y + 90) * WIDTH + x + 170] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** The page's Android.qrcodeparser() opens the scanner; its surface comes up. */
    private static MipcaActivityCapture openScanner(MainAct main) throws Exception {
        ((MainAct.JSObject) shadowOf(main.webView).getJavascriptInterface("Android")).qrcodeparser();
        idleUntil(() -> true);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The request code must be 20.
        assertEquals(20, request.requestCode);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The test calls surfaceCreated with the preview's holder itself, which is what starts the
        // camera for the scan.
        capture.surfaceCreated(preview.getHolder());
        return capture;
    }

    private static Camera camera() throws Exception {
        // The private camera field is read by reflection to reach the camera CameraManager opened.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    @Test
    public void qrCodeInPreviewFrameReachesThePage() throws Exception {
        MainAct main = startMain();
        MipcaActivityCapture capture = openScanner(main);

        Camera camera = camera();
        // A blank frame decodes nothing, so the decoder answers DECODE_FAILED and the next frame
        // is requested.
        shadowOf(camera).invokePreviewCallback(frame(null));
        // Frames that come before the scanner asks for the next one are dropped, as by the camera.
        byte[] code = frame("Charger 'A-7'");
        idleUntil(() -> {
            // The code frame is offered on every looper pass. A frame sent while no request is
            // pending is dropped by PreviewCallback, so the loop keeps trying until the scanner
            // finishes.
            shadowOf(camera).invokePreviewCallback(code);
            return capture.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // The result is handed to MainAct by hand, as the system would deliver it.
        shadowOf(main).receiveResult(new Intent(main, MipcaActivityCapture.class), Activity.RESULT_OK, result);
        // The page call wraps the text in single quotes, with each quote inside it escaped by a
        // backslash.
        assertEquals("javascript:localSetQRCodeParserResult('Charger \\'A-7\\'')", lastUrl(main));
    }

    @Test
    public void backButtonClosesTheScannerWithoutResult() throws Exception {
        MipcaActivityCapture capture = openScanner(startMain());

        capture.findViewById(R.id.button_back_oa).performClick();
        assertTrue(capture.isFinishing());
        // A scanner closed by its back button must report RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }
}
