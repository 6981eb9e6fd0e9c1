/*
 * Shows the user's favourited books in a two-column grid loaded from the local DB. It also opens a
 * book's file, downloading it first when needed. A tap either opens the stored file by its MIME
 * type or starts a DownloadManager with this fragment as its listener. The listener's callbacks
 * swap the wait dialog for a progress dialog, then store the saved path, reload the grid and open
 * the file. dlm and downloadingBookId hold the one download being tracked: each new download
 * replaces them, and the callbacks read them. Choosing delete from the "more" menu removes the
 * book in the DB and reloads the grid.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.library;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.folioreader.util.FolioReader;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.Constant;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.helper.Tools;
import ir.ixveria.DrHeysamApp.model.BookModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.net.DownloadManager;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import java.io.File;
import java.util.ArrayList;

public class FragmentLibrary extends Fragment implements
        AdapterLibrary.OnAdapterLibraryItemClickListener,
        DownloadManager.OnProgressDownloadListener{

    private View view;
    /**
     * waitDialog covers the gap until the download reports its start. downloadDialog is rebuilt
     * for every download by initProgressDialog.
     */
    private ProgressDialog waitDialog, downloadDialog;

    private final String FILE_TYPE_PDF = "application/pdf";
    private final String FILE_TYPE_EPUB = "application/epub+zip";

    private DownloadManager dlm;
    /**
     * Set when a download begins and read in onDownloadFinished to update that book's DB row.
     */
    private int downloadingBookId;

    public FragmentLibrary() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_library, container, false);
        // view must be assigned first, because initBookList looks up the RecyclerView through it
        // once the DB callback arrives.
        retrieveLibraryBooks();
        initWaitDialog();
        return view;
    }

    /**
     * The message is the "downloading" text plus the size formatted by Tools.createFileSize. The
     * dialog cannot be dismissed by back or outside taps, so its cancel button is the only way
     * out.
     */
    private void initProgressDialog(long size) {

        String pref = getString(R.string.downloading_book);
        String title = pref + " " + Tools.createFileSize(size);

        downloadDialog = new ProgressDialog(ActivityMain.activity);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage(title);
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The download is stopped through the current dlm, so the cancel button always
                // affects the most recent download.
                dlm.stopDownlaod();
                ToastHelper.showLongToast(ActivityMain.activity, R.string.download_canceled);
            }
        });
    }

    private void initWaitDialog() {
        waitDialog = new ProgressDialog(getContext());
        String message = getResources().getString(R.string.dialog_wait);
        waitDialog.setMessage(message);
    }

    private void retrieveLibraryBooks() {

        // Results arrive through the callback. On failure nothing changes and the grid keeps
        // whatever it last showed.
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            @Override
            public void onLibrarySelectDataReceive(ArrayList<StBook> books) {
                initBookList(books);
            }

            @Override
            public void onLibrarySelectFail() {
            }
        });
    }

    /**
     * A new adapter is created on every reload and replaces the old one. Its list starts empty,
     * receives only books with isFav == 1, and is then announced with notifyDataSetChanged.
     */
    private void initBookList(ArrayList<StBook> books) {
        ArrayList<StBook> array = new ArrayList<>();
        AdapterLibrary adapter = new AdapterLibrary(ActivityMain.activity, array, this);
        RecyclerView listBook = (RecyclerView) view.findViewById(R.id.listBook);
        listBook.setLayoutManager(new GridLayoutManager(ActivityMain.activity, 2));
        listBook.setAdapter(adapter);

        for (StBook book : books) {
            if (book.isFav == 1)
                array.add(book);
        }

        adapter.notifyDataSetChanged();
    }

    public void downloadBookFile(final int id, String bookFile) {

        // Only the PDF and EPUB MIME types start a download; any other type falls through the
        // switch and nothing is fetched.
        String mime = Tools.getMimeType(bookFile);
        switch (mime) {
            case FILE_TYPE_PDF: downloadPdf(id, bookFile);break;
            case FILE_TYPE_EPUB: downloadEpub(id, bookFile);break;
        }

    }

    private void downloadEpub(int id, String bookFile) {

        // EPUB files are saved under external storage in "/ReaderApp/".
        String path = Environment.getExternalStorageDirectory().getPath() + "/ReaderApp/";
        // The last five characters are taken as the extension. For example, "x/book.epub" with id
        // 12 gives ".epub" and the file name "12.epub".
        String ext = bookFile.substring(bookFile.length() - 5);
        String filename = id + ext;
        downloadingBookId = id;

        dlm = new DownloadManager();
        dlm.downloadPath(bookFile)
                .savePath(path)
                .fileName(filename)
                .listener(this)
                .download();
    }

    private void downloadPdf(int id, String bookFile) {


        String path = Constant.rootPath;
        // The last four characters are taken as the extension. For example, "x/book.pdf" with id 7
        // saves as "7.pdf" under Constant.rootPath.
        String ext = bookFile.substring(bookFile.length() - 4);
        String filename = id + ext;
        downloadingBookId = id;

        dlm = new DownloadManager();
        dlm.downloadPath(bookFile)
                .savePath(path)
                .fileName(filename)
                .listener(this)
                .download();
    }

    private void openEpub(String filePath) {
        new FolioReader(ActivityMain.activity).openBook(filePath);
    }

    private void openPdf(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared in the manifest, and a content
        // URI is used so the viewer app can read the file.
        Uri pdf = FileProvider.getUriForFile(ActivityMain.activity, "ir.ixveria.DrHeysamApp", file);
        intent.setDataAndType(pdf, "application/pdf");
        // These flags let the chosen app read and write the URI, and NO_HISTORY keeps the viewer
        // out of the back stack.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent chooser = Intent.createChooser(intent, "Open File");
        // Through the main activity, as a download can finish after this screen was left.
        try {
            ActivityMain.activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLongToast(ActivityMain.activity, R.string.not_install_pdf_reader);
        }
    }

    public void openOrDownload(StBook book, AppCompatActivity activity) {

        // The fallback covers calls made before onCreateView has created waitDialog, using the
        // caller's activity as context.
        if (waitDialog == null)
            waitDialog = new ProgressDialog(activity);

        // "-1" marks a book whose file has not been downloaded yet
        if (book.filePath.equals("-1")) {
            // The progress dialog must be built before the download starts, because
            // onDownloadStart shows it.
            waitDialog.show();
            initProgressDialog(book.size);
            downloadBookFile(book.id, book.bookFile);
        } else {
            String mime = Tools.getMimeType(book.filePath);
            switch (mime) {
                case FILE_TYPE_PDF: openPdf(book.filePath);break;
                case FILE_TYPE_EPUB: openEpub(book.filePath);break;
            }
        }

    }

    ////Listeners

    //Clicking book method's adapter listener
    @Override
    public void onAdapterLibraryImageBookClick(StBook book) {
        openOrDownload(book, (AppCompatActivity) getActivity());
    }

    //Clicking more methods adapter listener
    @Override
    public void onAdapterLibraryMoreBookButtonIClick(int position, StBook book, int adapterPosition) {
        // position is the index picked in the adapter's dialog. Index 0, delete, is the only
        // entry; after deleting, the grid is reloaded from the DB.
        switch (position) {
            case 0:
                DB.Library.deleteBookFromLibrary(book.id);
                retrieveLibraryBooks();
                break;
        }
    }

    //download to open file listeners
    @Override
    public void onDownloadStart() {
        // Runs once the download begins and replaces the indeterminate wait with the horizontal
        // progress bar.
        waitDialog.dismiss();
        downloadDialog.show();
    }

    @Override
    public void onDownloading(int i, int i1, int i2) {
        // Only the first argument is shown as progress; the other two are ignored here.
        downloadDialog.setProgress(i);
    }

    @Override
    public void onDownloadFinished(String path) {
        // The saved path is stored before the reload, so the refreshed list holds the real path
        // instead of "-1" and a later tap opens it directly.
        DB.Library.updateBookFileUrl(downloadingBookId, path);
        retrieveLibraryBooks();
        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_finished);
        downloadDialog.dismiss();
        BookModel model = new BookModel();
        model.updateBookDownload(downloadingBookId, 0);
        // The MIME type is taken from the saved path, so the file opens with the same PDF/EPUB
        // split used for downloading.
        String mime = Tools.getMimeType(path);
        switch (mime) {
            case FILE_TYPE_PDF: openPdf(path);break;
            case FILE_TYPE_EPUB: openEpub(path);break;
        }
    }

    @Override
    public void onDownloadFailed() {
        // A failed download only closes the progress dialog and shows a toast; the book's stored
        // path is left as it was.
        downloadDialog.dismiss();
        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_failed);
    }

}
