package ir.ixveria.DrHeysamApp.model.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL over HTTP on a background thread into new File(savePath, fileName), writing a
 * ".temp" file first and renaming it when complete, so the final name exists only for whole files.
 * The listener, if any, is called on the main thread; without one the download runs silently.
 * After stopDownlaod() the transfer stops, the partial file is removed and no callback follows.
 */
public class DownloadManager {

    public interface OnProgressDownloadListener {
        void onDownloadStart();

        // percent (0..100), downloaded KB, total KB (percent and total are 0 if the size is unknown)
        void onDownloading(int percent, int downloadedKb, int totalKb);

        void onDownloadFinished(String path);

        void onDownloadFailed();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String url, savePath, fileName;
    private OnProgressDownloadListener listener;
    private volatile boolean stopped;

    public DownloadManager downloadPath(String url) {
        this.url = url;
        return this;
    }

    public DownloadManager savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadManager fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadManager listener(OnProgressDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        new Thread(this::run, "DownloadManager").start();
    }

    public void stopDownlaod() {
        stopped = true;
    }

    private void post(Runnable r) {
        if (listener != null) main.post(() -> {
            if (!stopped) r.run();
        });
    }

    private void run() {
        File dir = new File(savePath), file = new File(dir, fileName), temp = new File(dir, fileName + ".temp");
        HttpURLConnection c = null;
        try {
            post(() -> listener.onDownloadStart());
            dir.mkdirs();
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            long total = Math.max(c.getContentLengthLong(), 0), done = 0;
            long lastStep = -1;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                for (int n; !stopped && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0, kb = (int) (done / 1024);
                    long step = total > 0 ? percent : kb / 64; // unknown size: report every 64 KB
                    if (step != lastStep) {
                        lastStep = step;
                        post(() -> listener.onDownloading(percent, kb, (int) (total / 1024)));
                    }
                }
            }
            if (stopped) {
                temp.delete();
            } else if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            } else {
                post(() -> listener.onDownloadFinished(file.getPath()));
            }
        } catch (Exception e) {
            temp.delete();
            post(() -> listener.onDownloadFailed());
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
