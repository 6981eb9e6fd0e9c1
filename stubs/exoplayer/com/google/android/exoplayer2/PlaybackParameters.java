// Stand-in for ExoPlayer 2.8's PlaybackParameters: only named in listener signatures (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
