// Stand-in for PRDownloader's OnDownloadListener (no registry serves this library).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
