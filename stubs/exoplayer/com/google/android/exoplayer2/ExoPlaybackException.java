// Stand-in for ExoPlayer 2.8's ExoPlaybackException: wraps the failure of a media source (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
