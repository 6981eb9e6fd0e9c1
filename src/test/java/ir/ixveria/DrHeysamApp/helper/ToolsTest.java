/*
 * Pins the formatting helpers in Tools. createFileSize picks a unit by powers of 1024 and shows
 * two decimals above plain bytes. getMimeType returns PDF only for a .pdf ending and EPUB for
 * everything else, including paths with no extension.
 */
package ir.ixveria.DrHeysamApp.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ir.ixveria.DrHeysamApp.helper.Tools.createFileSize;
import static ir.ixveria.DrHeysamApp.helper.Tools.getMimeType;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void fileSizeUsesBytesKilobytesMegabytesAndNothingFromOneGigabyte() {
        assertEquals("1023 B", createFileSize(1023));
        assertEquals("1.00 KB", createFileSize(1024));
        assertEquals("1.50 KB", createFileSize(1536));
        assertEquals("1.00 MB", createFileSize(1024 * 1024));
        // 5 × 512 × 1024 = 2,621,440 bytes, which divided by 1,048,576 gives 2.5.
        assertEquals("2.50 MB", createFileSize(5 * 512 * 1024));
        // One GiB falls outside every unit branch, so the result is an empty string rather than a
        // GB value.
        assertEquals("", createFileSize(1024L * 1024 * 1024));
    }

    @Test
    public void mimeTypeIsPdfOrEpubByDefault() {
        assertEquals("application/pdf", getMimeType("http://127.0.0.1:8642/files/sample.pdf"));
        assertEquals("application/epub+zip", getMimeType("/data/data/ir.ixveria.DrHeysamApp/files/bookfile/3.epub"));
        assertEquals("application/epub+zip", getMimeType("/sdcard/JohariApp/3.bookx"));
        assertEquals("application/epub+zip", getMimeType("/sdcard/JohariApp/3"));
        assertEquals("application/pdf", getMimeType("/data/data/ir.ixveria.DrHeysamApp/files/bookfile/The Silent River.pdf"));
    }
}
