// Stand-in for FolioReader's FolioReader: instead of its own EPUB reader it hands the file to an
// installed EPUB app through the app's FileProvider (no registry serves this library).
package com.folioreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FolioReader {
    private final Context context;

    public FolioReader(Context context) {
        this.context = context;
    }

    public void openBook(String path) {
        Uri uri = FileProvider.getUriForFile(context, "ir.ixveria.DrHeysamApp", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/epub+zip")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
