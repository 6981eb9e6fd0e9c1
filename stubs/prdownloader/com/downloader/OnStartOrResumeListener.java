// Stand-in for PRDownloader's OnStartOrResumeListener (no registry serves this library).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
