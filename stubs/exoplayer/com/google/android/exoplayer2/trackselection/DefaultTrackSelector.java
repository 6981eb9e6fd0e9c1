// Stand-in for ExoPlayer 2.8's DefaultTrackSelector: a holder, MediaPlayer picks the tracks (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {}
}
