// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: plays through android.media.MediaPlayer (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners are always told later, through the main looper, never from inside the call that caused
 * the event. They hear onPlayerStateChanged when playWhenReady changes or the state becomes
 * BUFFERING, READY or ENDED; a failure sends onPlayerError and drops the state to IDLE silently.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /** Replaces any previous source: a new MediaPlayer is given the source's Uri and prepared. */
    public void prepare(BaseMediaSource source) {
        releaseMediaPlayer();
        final MediaPlayer player = mediaPlayer = new MediaPlayer();
        setState(STATE_BUFFERING);
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) return;
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) setState(STATE_ENDED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            player.setDataSource(context, source.getUri());
            player.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        state = STATE_IDLE;
    }

    private void fail(Exception cause) {
        state = STATE_IDLE;
        final ExoPlaybackException error = new ExoPlaybackException(cause);
        mainHandler.post(() -> {
            for (EventListener l : listeners) l.onPlayerError(error);
        });
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int st = state;
        mainHandler.post(() -> {
            for (EventListener l : listeners) l.onPlayerStateChanged(pwr, st);
        });
    }
}
