// Stand-in for PRDownloader's OnProgressListener (no registry serves this library).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
