// Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory: a holder, MediaPlayer parses the media (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
