/*
 * Runs a camera barcode scan and returns the decoded text to its caller. onResume opens the camera
 * as soon as the preview surface exists, either directly or from surfaceCreated, and builds a
 * CaptureActivityHandler that drives decoding; onPause stops that handler and closes the camera,
 * so each resume starts afresh. When handleDecode receives a result it beeps and vibrates if
 * allowed, puts non-empty text under the result key with RESULT_OK, and finishes. Public accessors
 * expose the viewfinder overlay and the handler to other classes.
 */
package com.velbenix.chargercontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decoding.CaptureActivityHandler;
import com.fenletro.app.zxing.decoding.InactivityTimer;
import com.fenletro.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

    /**
     * Non-null only while the camera is open; created by initCamera and cleared in onPause.
     */
    private CaptureActivityHandler captureHandler;

    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed, and tells onResume whether the camera can
     * be opened at once.
     */
    private boolean surfaceReady;
    /**
     * Set to null in onResume and passed unchanged to CaptureActivityHandler when it is created.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on each resume from the ringer mode.
     */
    private boolean playBeep;
    private boolean vibrate;

    public final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public final void handleDecode(Result result) {
        // An empty text shows a toast and finishes without setting a result, so the caller
        // receives RESULT_CANCELED and ignores it.
        inactivityTimer.resetTimer();
        // Both checks matter: playBeep follows the ringer mode of the latest resume, while
        // beepPlayer stays null if it was never built or failed to prepare.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
        String resultText = result.getText();
        if (resultText.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultText);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera cannot be opened the method returns quietly without a handler, so no
        // decoding starts.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is built only once per opened camera; onPause clears it so the next open
        // builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being opened here when it is already marked ready.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // destroyed surface.
        surfaceReady = false;
    }

    public final Handler getHandler() {
        return captureHandler;
    }

    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Created with the activity, so the same listener is reused whenever a new player is built.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // CameraManager must be initialised before CameraManager.get() is used in initCamera and
        // onPause.
        CameraManager.init(getApplication());

        viewfinderView = findViewById(R.id.viewfinder_view);

        RelativeLayout titleLayout = findViewById(R.id.rly_title_oa);
        ImageButton backButton = findViewById(R.id.button_back_oa);
        titleLayout.setVisibility(View.VISIBLE);

        // The back button finishes without setting a result, so MainAct receives RESULT_CANCELED.
        backButton.setOnClickListener(new BackClickListener(this));

        surfaceReady = false;
        // Lives for the whole activity and is shut down in onDestroy.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            // The beep player is released here rather than in onPause, so it is reused across
            // resumes.
            beepPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding is stopped before the camera closes, and the handler is dropped so initCamera
        // builds a new one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // If the surface survived a pause the camera reopens at once; otherwise opening waits for
        // surfaceCreated, with push buffers set for older platform versions that need them for
        // camera preview.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // Silent or vibrate ringer mode disables the beep for this resume.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is built once and kept, so later resumes reuse it.
        if (playBeep && beepPlayer == null) {
            // The volume keys then adjust the music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The descriptor is closed once setDataSource has it; any I/O failure leaves
                // beepPlayer null so handleDecode skips the beep.
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                // Plays at one tenth of full volume on both channels.
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
        // Vibration is enabled on every resume, whatever the ringer mode.
        vibrate = true;

    }
}
