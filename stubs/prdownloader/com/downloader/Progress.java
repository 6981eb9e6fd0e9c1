// Stand-in for PRDownloader's Progress: bytes received so far and the total (-1 if the server
// sends no length) (no registry serves this library).
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
