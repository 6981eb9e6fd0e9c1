// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter: a holder, nothing is measured (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
