/*
 * Runs a looper on its own thread, and the DecodeHandler on that looper receives decode work using
 * hints built once in the constructor. The constructor fixes the format list, character set and
 * result-point callback. run() then creates the handler on this thread and releases a latch.
 * getHandler() blocks callers on that latch, so start() must be called before getHandler(), or the
 * caller waits until it is interrupted.
 */
package com.fenletro.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.velbenix.chargercontrol.MipcaActivityCapture;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    private final MipcaActivityCapture activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    DecodeThread(MipcaActivityCapture activity,
                 Vector<BarcodeFormat> decodeFormats,
                 String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.activity = activity;
        handlerLatch = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty list means all groups: the nine one-dimensional formats, QR and Data
        // Matrix, eleven in total.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
			/*
             * 说明：将一维码格式、二维码格式和Data Matrix格式添加进decodeFormats中
			 *************************************************************************************************/
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(BarcodeFormats.oneDFormats);
            decodeFormats.addAll(BarcodeFormats.qrFormats);
            decodeFormats.addAll(BarcodeFormats.dataMatrixFormats);
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * If the wait is interrupted before run() has assigned the handler, the returned value is
     * null.
     */
    final Handler getHandler() {
        try {
            handlerLatch.await();
        } catch (InterruptedException ie) {
            // 被中断时返回当前的handler
        }
        return handler;
    }

    @Override
    public final void run() {
        // prepare() must come before the handler is created so that it binds to this thread's
        // looper; loop() then blocks until the looper quits.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }

}
