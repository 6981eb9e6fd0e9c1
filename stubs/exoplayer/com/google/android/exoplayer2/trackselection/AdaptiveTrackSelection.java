// Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection: a holder, MediaPlayer picks the tracks (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {}

    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
