// Stand-in for PRDownloader's DownloadRequest: downloads a URL with HttpURLConnection on a
// background thread into dirPath/fileName (via a ".temp" file renamed at the end) and calls its
// listeners on the main thread (no registry serves this library).
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url, dirPath, fileName;
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private Handler main;
    private int id;
    volatile boolean stopped;

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        main = new Handler(Looper.getMainLooper());
        // Ids come from a running counter, so the same URL, directory and file name get a new id
        // on each start, whereas PRDownloader derives the id from those three values.
        id = PRDownloader.add(this);
        new Thread(this::run, "PRDownloader-" + id).start();
        return id;
    }

    // Runs r on the main thread unless the download was paused or cancelled in the meantime.
    private void post(Runnable r) {
        main.post(() -> {
            if (!stopped) r.run();
        });
    }

    private void run() {
        File dir = new File(dirPath), file = new File(dir, fileName), temp = new File(dir, fileName + ".temp");
        HttpURLConnection c = null;
        try {
            if (startListener != null) post(startListener::onStartOrResume);
            dir.mkdirs();
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            long total = c.getContentLengthLong(), done = 0, last = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                for (int n; !stopped && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (progressListener != null && (now - last >= 100 || done == total)) {
                        last = now;
                        Progress p = new Progress(done, total);
                        post(() -> progressListener.onProgress(p));
                    }
                }
            }
            // A pause stops the download in the same way as a cancel, and the partial .temp file
            // is deleted, so nothing can be resumed. PRDownloader keeps that file on pause and
            // later continues the download from it.
            if (stopped) {
                temp.delete();
            } else if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            } else if (downloadListener != null) {
                post(downloadListener::onDownloadComplete);
            }
        } catch (Exception e) {
            temp.delete();
            if (downloadListener != null) post(() -> downloadListener.onError(new Error(e)));
        } finally {
            if (c != null) c.disconnect();
            PRDownloader.RUNNING.remove(id);
        }
    }
}
