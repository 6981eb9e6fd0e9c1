package ir.ixveria.DrHeysamApp.helper;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

     static int size = 0;


    /**
     * Formats a byte count in 1024-based units with two decimals, e.g. 1536 gives "1.50 KB".
     * Values of 1 GB and above give an empty string.
     */
    public static String createFileSize(long size) {
        String fileSize = "";
        // Less Than 1 KB
        if (size < 1024)
            fileSize = (size) + " B";
        // More Than 1 KB and
        // Less Than 1 MB
        else if (size >= 1024 && size < (1024 * 1024))
            fileSize = String.format("%.2f", (double) size / 1024) + " KB";
            // More Than 1 MB and
            // Less Than 1 GB
        else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024))
            fileSize = String.format("%.2f", (double) size / (1024 * 1024)) + " MB";
            // More Than 1 GB
        else
            fileSize = "";

        return fileSize;
    }


    public static String getMimeType(String filepath) {
        String type = "";
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);

        if (extension != null) {
            type = mime.getMimeTypeFromExtension(extension);
        }

        // Unknown or missing extensions default to EPUB. Any path containing ".pdf" becomes PDF,
        // even when it isn't the extension.
        if (type == null || type.equals(""))
            type = "application/epub+zip";
        if(filepath.contains(".pdf"))
            type = "application/pdf";

        return type;
    }


    /**
     * The size arrives only through listener on a background thread. The returned value is the
     * previous call's static result, or 0 at first. getContentLength gives -1 when the length is
     * unknown, and a failed request reports -1 as well.
     */
    public static int  getFileSize(final String fileUrl, final OnGetSize listener){

        try {

            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection conection = null;
                    try {
                        URL url = new URL(fileUrl);
                        conection =  (HttpURLConnection) url.openConnection();
                        conection.setRequestMethod("GET");
                        conection.connect();
                        size =  conection.getContentLength();
                        conection.getInputStream().close();
                        listener.getSize( size);

                        Log.i("sizeee3",""+ size);

                    } catch (final Exception e) {
                        listener.getSize(-1);
                    } finally {
                        if (conection != null) conection.disconnect();
                    }
                }
            }).start();


        }catch (Exception e){

            return 0;
        }


        return size ;
    }

    public interface OnGetSize {

         void getSize(int size);


    }
}
