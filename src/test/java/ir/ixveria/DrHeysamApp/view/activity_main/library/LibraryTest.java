/*
 * Tests the library tab of ActivityMain, with rows stored straight into DB.Library and files
 * served by the stub file server. store writes rows in the state the book page leaves them before
 * download, and item finds a row view in the book list; the other unqualified helpers come from
 * Harness or the statically imported BookPageTest. Logged out, the tab shows FragmentNoLibrary.
 * Logged in, FragmentLibrary lists only favourite rows, offers share and delete, downloads a book
 * at the first tap and opens it with a view intent afterwards.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.library;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogin;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogup;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static ir.ixveria.DrHeysamApp.view.activity_show_book.BookPageTest.*;
import static org.junit.Assert.*;

public class LibraryTest extends Harness {

    private ActivityMain main;

    /** Opens the app and taps the library tab; returns the fragment shown. */
    private Fragment openLibrary() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_library);
        // Switching tabs commits a fragment transaction, and idling the looper lets it run before
        // the fragment is read.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** A library row as the book page leaves it before the file is downloaded. */
    private static void store(int id, String title, String author, String file, int isFav) {
        // The stored size matches the stub file the row points to.
        long size = new File("stubs/server/data/files/" + file).length();
        // The arguments after the URL are the size, the favourite flag, type 0 and no listener.
        DB.Library.insertOneBook(id, title, author, "/data/data/ir.ixveria.DrHeysamApp/book images/" + id + ".png",
                "http://127.0.0.1:8642/files/" + file, size, isFav, 0, null);
    }

    private static View item(Fragment library, int pos) {
        return row(library.getView().findViewById(R.id.listBook), pos);
    }

    @Test
    public void loggedOutLibraryOffersLoginAndSignUp() {
        Fragment library = openLibrary();
        assertTrue(library instanceof FragmentNoLibrary);
        library.getView().findViewById(R.id.btnLogin).performClick();
        assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
        library.getView().findViewById(R.id.btnLogup).performClick();
        assertEquals(ActivityLogup.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void libraryListsFavouritesToShareAndDelete() {
        logIn();
        store(7, "The Living Cell", "Nima Jafari", "sample.pdf", 1);
        store(5, "Light and Motion", "Hamid Sadeghi", "sample.pdf", 0);
        store(3, "Tales of the Bazaar", "Mina Rahimi", "sample.epub", 1);
        Fragment library = openLibrary();
        assertTrue(library instanceof FragmentLibrary);
        RecyclerView list = library.getView().findViewById(R.id.listBook);
        // Only the two rows with favourite flag 1 are listed; the row for book 5 is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("The Living Cell", text(item(library, 0).findViewById(R.id.tv_name_book)));
        assertEquals("Tales of the Bazaar", text(item(library, 1).findViewById(R.id.tv_name_book)));

        item(library, 1).findViewById(R.id.btnShare).performClick();
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the title and author on their own lines, plus the app's package
        // id.
        assertTrue(text, text.contains("Tales of the Bazaar\nMina Rahimi\n") && text.contains("id=ir.ixveria.DrHeysamApp"));

        item(library, 0).findViewById(R.id.btnMore).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(main.getString(R.string.btn_more_delete_book), menu.getAdapter().getItem(0));
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Deletion refreshes the list through the looper, so the looper is idled before the row
        // and the adapter are checked.
        idle();
        assertNull(stored(7));
        assertEquals(1, ((RecyclerView) library.getView().findViewById(R.id.listBook)).getAdapter().getItemCount());
        assertEquals("Tales of the Bazaar", text(item(library, 0).findViewById(R.id.tv_name_book)));
    }

    @Test
    public void eBooksDownloadAtFirstTapAndOpenAtTheNext() throws Exception {
        logIn();
        store(7, "The Living Cell", "Nima Jafari", "sample.pdf", 1);
        store(3, "Tales of the Bazaar", "Mina Rahimi", "sample.epub", 1);
        Fragment library = openLibrary();
        // The PDF goes to the app's book directory named by book id, and the EPUB goes to
        // ReaderApp on external storage.
        Intent pdf = downloadedAndOpened(item(library, 0).findViewById(R.id.imgBook), 7, new File(BOOK_FILES, "7.pdf"), "pdf");
        File epubFile = new File(Environment.getExternalStorageDirectory(), "ReaderApp/3.epub");
        Intent epub = downloadedAndOpened(item(library, 1).findViewById(R.id.imgBook), 3, epubFile, "epub");

        int dialogs = ShadowDialog.getShownDialogs().size();
        // With both files on disk, a tap goes straight to a view intent carrying the same URI as
        // after the download.
        item(library, 0).findViewById(R.id.imgBook).performClick();
        assertEquals(pdf.getData(), chosen(Intent.ACTION_VIEW).getData());
        item(library, 1).findViewById(R.id.imgBook).performClick();
        assertEquals(epub.getData(), chosen(Intent.ACTION_VIEW).getData());
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no new download
    }

    @Test
    public void downloadFinishingAfterLeavingTheLibraryStillOpensTheBook() {
        logIn();
        store(7, "The Living Cell", "Nima Jafari", "sample.pdf", 1);
        Fragment library = openLibrary();
        item(library, 0).findViewById(R.id.imgBook).performClick();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        main.getSupportFragmentManager().executePendingTransactions(); // left before the download reports
        // The library fragment is now detached, so the download callback cannot rely on its
        // context to open the file.
        assertNull(library.getContext());
        // The row's file path changes from -1 once the download is stored, which happens after the
        // fragment has left.
        waitFor(() -> !"-1".equals(stored(7).filePath));
        // The book still opens, through a URI whose authority is the app package name.
        assertEquals("ir.ixveria.DrHeysamApp", chosen(Intent.ACTION_VIEW).getData().getAuthority());
    }
}
