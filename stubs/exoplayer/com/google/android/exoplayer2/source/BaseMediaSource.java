// Stand-in for ExoPlayer 2.8's BaseMediaSource: a media source is the Uri the player hands to MediaPlayer (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource {

    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
