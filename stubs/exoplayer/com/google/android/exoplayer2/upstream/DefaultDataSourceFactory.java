// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: a holder, MediaPlayer loads the data (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    /** listener stands for 2.8's TransferListener, which the app passes as null. */
    public DefaultDataSourceFactory(Context context, Object listener, DefaultHttpDataSourceFactory baseFactory) {}
}
