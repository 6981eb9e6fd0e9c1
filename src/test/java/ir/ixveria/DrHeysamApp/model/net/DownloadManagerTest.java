/*
 * Runs DownloadManager against the stub file server. The builder takes the URL, target directory,
 * file name and listener, and download() starts the transfer asynchronously, so each check waits
 * for the first event. A missing file must report failure and leave BOOK_FILES empty. A found file
 * is saved as 1.pdf with the source's exact length, and its full path is reported.
 */
package ir.ixveria.DrHeysamApp.model.net;

import ir.ixveria.DrHeysamApp.Harness;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class DownloadManagerTest extends Harness {
    final List<String> events = new ArrayList<>();

    void download(String name) {
        new DownloadManager().downloadPath("http://127.0.0.1:8642/files/" + name).savePath(BOOK_FILES.getPath())
                .fileName("1.pdf").listener(new DownloadManager.OnProgressDownloadListener() {
                    public void onDownloadStart() {
                    }

                    public void onDownloading(int percent, int downloadedKb, int totalKb) {
                    }

                    public void onDownloadFinished(String path) {
                        events.add(path);
                    }

                    public void onDownloadFailed() {
                        events.add("failed");
                    }
                }).download();
    }

    @Test
    public void missingFileFailsAndLeavesNoFileWhileAFoundOneReportsItsPath() {
        download("missing.pdf");
        waitFor(() -> !events.isEmpty());
        // remove(0) empties the list, so the next wait sees only the second download's event.
        assertEquals("failed", events.remove(0));
        String[] left = BOOK_FILES.list();
        assertTrue(left == null || left.length == 0);

        download("sample.pdf");
        waitFor(() -> !events.isEmpty());
        File file = new File(BOOK_FILES, "1.pdf");
        assertEquals(file.getPath(), events.get(0));
        assertEquals(new File("stubs/server/data/files/sample.pdf").length(), file.length());
    }
}
