// Stand-in for ExoPlayer 2.8's Util: the user-agent helper (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {}

    /** "name/versionName (Linux;Android release) ExoPlayerLib/2.8"; versionName is "?" when unknown. */
    public static String getUserAgent(Context context, String applicationName) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8";
    }
}
