/*
 * Rewinds the beep player to the beginning after each playback, so the next start call plays the
 * whole sound again.
 */
package com.velbenix.chargercontrol;

import android.media.MediaPlayer;

final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

    BeepCompletionListener(MipcaActivityCapture capture) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
