// Stand-in for ExoPlayer 2.8's TrackSelectionArray: only named in listener signatures (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
