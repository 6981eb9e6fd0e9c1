// Stand-in for ExoPlayer 2.8's ExoPlayerFactory: creates the MediaPlayer-backed SimpleExoPlayer (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
