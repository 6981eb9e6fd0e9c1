// Stand-in for PRDownloader's Error: the failure a download ended with (no registry serves this
// library).
package com.downloader;

public class Error {
    public final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
