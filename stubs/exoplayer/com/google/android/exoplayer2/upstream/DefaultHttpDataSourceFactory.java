// Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory: a holder, MediaPlayer loads the data (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {

    /** listener stands for 2.8's TransferListener, which the app passes as null. */
    public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {}
}
