/*
 * Exercises the book page under Robolectric against the local server: its details, same-book and
 * see-too lists, comments, favourites, sharing, and downloading a book to read. Each test starts
 * the main activity first, then opens ActivityShowBook by book id and waits until its content is
 * visible. Static helpers bind list rows by hand, read back the stored library row, and unwrap
 * chooser intents. downloadedAndOpened checks a whole download in one step: the stored path, the
 * bytes, the progress dialog, and the content Uri handed to a reader.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_book;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.FragmentLibraryModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.G;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogin;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;

public class BookPageTest extends Harness {

    @Before
    public void startMain() {
        // The book page is reached from the main screen, whose activity shows its toasts and the reader.
        Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /**
     * Opens the page for bookId and returns the activity once it has loaded.
     */
    static ActivityShowBook open(int id) {
        return open(new Intent(G.context, ActivityShowBook.class).putExtra("bookId", id)).get();
    }

    static ActivityController<ActivityShowBook> open(Intent intent) {
        ActivityController<ActivityShowBook> page = Robolectric.buildActivity(ActivityShowBook.class, intent).setup();
        // The tests treat bookContent turning visible as the book having loaded; until then the
        // views may still be empty.
        waitFor(() -> page.get().findViewById(R.id.bookContent).getVisibility() == View.VISIBLE);
        return page;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Row pos of a RecyclerView, bound by its adapter as the list would bind it. */
    @SuppressWarnings("unchecked")
    public static View row(View list, int pos) {
        // Binds row pos straight through the adapter, so this works even though Robolectric never
        // lays out the list; each call makes a new holder instead of reusing a shown row.
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    public static StBook stored(int id) {
        StBook[] found = {null};
        // Returns the stored library row for id, of any type, or null; with several matches the
        // last one wins, and only rows delivered before selectLibraryBooks returns are seen.
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            public void onLibrarySelectDataReceive(ArrayList<StBook> books) {
                for (StBook book : books)
                    if (book.id == id) found[0] = book;
            }

            public void onLibrarySelectFail() {
            }
        });
        return found[0];
    }

    /** The intent offered through the chooser the app has just started. */
    public static Intent chosen(String action) {
        // started() gives the activity the app launched last; it must be a chooser that wraps an
        // intent of the given action.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Taps button, then checks that book id's file was downloaded with progress to expected, recorded and offered to a reader. */
    public static Intent downloadedAndOpened(View button, int id, File expected, String ext) throws Exception {
        button.performClick();
        // The row may exist before the file is saved, and a filePath of "-1" counts as not
        // downloaded, so both conditions are awaited.
        waitFor(() -> stored(id) != null && !"-1".equals(stored(id).filePath));
        // Canonical files are compared so that relative and absolute forms of the same path still
        // match.
        assertEquals(expected.getCanonicalFile(), new File(stored(id).filePath).getCanonicalFile());
        // The saved file must equal, byte for byte, the sample the server serves for this
        // extension.
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/sample." + ext).toPath());
        assertArrayEquals(served, Files.readAllBytes(expected.toPath()));
        // The latest dialog is taken to be the download's progress dialog; it must end at 100 and
        // be closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent view = chosen(Intent.ACTION_VIEW);
        // A pdf is offered as application/pdf and any other extension as an EPUB.
        assertEquals(ext.equals("pdf") ? "application/pdf" : "application/epub+zip", view.getType());
        // The authority is the app's package name, so the reader gets the file through the app's
        // own content provider.
        assertEquals("ir.ixveria.DrHeysamApp", view.getData().getAuthority());
        // Querying the Uri shows what the reader would see: the file's name and the served byte
        // count.
        try (Cursor file = G.context.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst()); // the provider serves the downloaded file to the reader
            assertEquals(expected.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        return view;
    }

    @Test
    public void pageShowsDetailsListsAndComments() {
        ActivityShowBook page = open(1);
        assertEquals("The Silent River", text(page.findViewById(R.id.tv_book_name)));
        assertEquals("Sara Karimi", text(page.findViewById(R.id.tv_book_author)));
        long size = new File("stubs/server/data/files/sample.pdf").length();
        // The size text is the label, then the served PDF's length in bytes, then " B"; for
        // example, a 1000-byte file reads as the label followed by "1000 B".
        assertEquals(page.getString(R.string.book_file_size) + size + " B", text(page.findViewById(R.id.tv_book_size)));
        assertEquals("A family saga told along the banks of a quiet river.", text(page.findViewById(R.id.tv_intro_book)));
        // Each list section is the first child of its container and holds a subject line and a
        // RecyclerView; book 1 has 2 same books and 6 see-too books.
        View same = ((ViewGroup) page.findViewById(R.id.lnrSameBook)).getChildAt(0);
        assertEquals(page.getString(R.string.txt_same_book), text(same.findViewById(R.id.txtListSubject)));
        assertEquals(2, ((RecyclerView) same.findViewById(R.id.listBook)).getAdapter().getItemCount());
        View seeToo = ((ViewGroup) page.findViewById(R.id.lnrSeeToo)).getChildAt(0);
        assertEquals(page.getString(R.string.txt_see_too), text(seeToo.findViewById(R.id.txtListSubject)));
        assertEquals(6, ((RecyclerView) seeToo.findViewById(R.id.listBook)).getAdapter().getItemCount());
        RecyclerView comments = page.findViewById(R.id.recycler_user_comment);
        assertEquals(2, comments.getAdapter().getItemCount());
        // Row 1 is the second comment, and it carries a rating of 3.5.
        View comment = row(comments, 1);
        assertEquals("Mina", text(comment.findViewById(R.id.txtCommentName)));
        assertEquals("A bit slow in the middle.", text(comment.findViewById(R.id.txtCommentText)));
        assertEquals(3.5f, ((RatingBar) comment.findViewById(R.id.ratingComment)).getRating(), 0);
    }

    @Test
    public void commentReachesServerUnderLoggedInUser() {
        // Commenting needs a logged-in user, and the comment is then shown under that user's name.
        logIn();
        ActivityShowBook page = open(5);
        ((EditText) page.findViewById(R.id.ed_comment)).setText("Clear diagrams.");
        ((RatingBar) page.findViewById(R.id.rating_bar)).setRating(4);
        page.findViewById(R.id.btn_regist_comment).performClick();
        waitFor(() -> page.getString(R.string.add_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        // A new page fetches its comments again, so the new comment at row 0 shows it was stored
        // on the server.
        View comment = row(open(5).findViewById(R.id.recycler_user_comment), 0);
        assertEquals("Ali Rezaei", text(comment.findViewById(R.id.txtCommentName)));
        assertEquals("Clear diagrams.", text(comment.findViewById(R.id.txtCommentText)));
        assertEquals(4f, ((RatingBar) comment.findViewById(R.id.ratingComment)).getRating(), 0);
    }

    @Test
    public void commentAndLibraryAddThatTheServerRefusesAreReportedAsFailed() {
        logIn();
        // The server replies 200 with an error flag in the body, so the result depends on the
        // body, not only on the status.
        serverAnswers("addComment", 200, "{\"error\":true}");
        ActivityShowBook page = open(5);
        ((EditText) page.findViewById(R.id.ed_comment)).setText("Clear diagrams.");
        page.findViewById(R.id.btn_regist_comment).performClick();
        // The progress bar hides once the reply is handled, and the fail toast must then be the
        // latest.
        waitFor(() -> page.findViewById(R.id.progressAddComment).getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.add_comment_fail), ShadowToast.getTextOfLatestToast());

        String[] result = {null};
        // The library add is called directly on the model; the test waits for either callback and
        // expects the failed one.
        new FragmentLibraryModel(new FragmentLibraryModel.OnAddBookToServerLibraryListener() {
            public void onBookAddToServerLibrarySuccess() {
                result[0] = "added";
            }

            public void onBookAddToServerLibraryFailed() {
                result[0] = "failed";
            }
        }).addBookToServerToLibrary("nobody@example.com", 7); // a user the server does not know
        waitFor(() -> result[0] != null);
        assertEquals("failed", result[0]);
    }

    @Test
    public void loggedOutCommentAndReadLeadToLoginAndEmptyCommentIsRefused() {
        // While logged out, both commenting and reading start the login screen.
        ActivityShowBook page = open(11);
        ((EditText) page.findViewById(R.id.ed_comment)).setText("Good");
        page.findViewById(R.id.btn_regist_comment).performClick();
        assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
        page.findViewById(R.id.btn_download).performClick();
        assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
        // No download dialog is left showing, and nothing is stored for book 11.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(stored(11));

        logIn();
        ((EditText) page.findViewById(R.id.ed_comment)).setText("");
        // After logging in, an empty comment is refused with a toast.
        page.findViewById(R.id.btn_regist_comment).performClick();
        assertEquals(page.getString(R.string.enter_comment_text), ShadowToast.getTextOfLatestToast());
        // A fresh page still shows no comments, so neither the logged-out comment nor the empty
        // one reached the server.
        assertEquals(0, ((RecyclerView) open(11).findViewById(R.id.recycler_user_comment)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteToggledTwiceIsStoredBothTimes() {
        ActivityShowBook page = open(6);
        View fav = page.findViewById(R.id.img_fav);
        fav.performClick(); // not in the library yet: stored as a favourite
        assertEquals(1, stored(6).isFav);
        // Each further tap flips isFav, and the toast names the new state.
        fav.performClick();
        assertEquals(0, stored(6).isFav);
        assertEquals(page.getString(R.string.txt_toast_rem_fav), ShadowToast.getTextOfLatestToast());
        fav.performClick();
        assertEquals(1, stored(6).isFav);
        assertEquals(page.getString(R.string.txt_toast_add_fav), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheBookToAnyApp() {
        ActivityShowBook page = open(1);
        page.findViewById(R.id.tv_other).performClick();
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals("text/plain", send.getType());
        // The send intent names no package, so the chooser may offer it to any app.
        assertNull(send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("The Silent River"));
    }

    @Test
    public void readingAPdfAddsDownloadsRecordsAndOpensIt() throws Exception {
        logIn();
        ActivityShowBook page = open(7);
        // Reading the book downloads it and also marks it as a favourite in the stored row.
        downloadedAndOpened(page.findViewById(R.id.btn_download), 7, new File(BOOK_FILES, "sample.pdf"), "pdf");
        assertEquals(1, stored(7).isFav);
        // The server library of the logged-in user must list book 7; the trailing comma keeps
        // "Id":70 and similar ids from matching.
        waitFor(() -> ask("getUserLibrary?email=ali@example.com").toString().contains("\"Id\":7,"));
    }

    @Test
    public void favouriteThenDownloadOpensTheFileAndCountsTheDownload() throws Exception {
        logIn();
        // The count is read before the page opens, so the check below needs exactly one more
        // download whatever the server held before.
        int downloads = count(11, "CountDownloads");
        ActivityShowBook page = open(11);
        page.findViewById(R.id.img_fav).performClick();
        downloadedAndOpened(page.findViewById(R.id.btn_download), 11, new File(BOOK_FILES, "sample.pdf"), "pdf");
        waitFor(() -> count(11, "CountDownloads") == downloads + 1);
    }

    @Test
    public void backFromAnotherBooksPageReadsThisPagesBook() throws Exception {
        logIn();
        ActivityController<ActivityShowBook> first = open(new Intent(G.context, ActivityShowBook.class).putExtra("bookId", 5));
        View same = ((ViewGroup) first.get().findViewById(R.id.lnrSameBook)).getChildAt(0);
        // Tapping the first same-book row starts a second book page.
        row(same.findViewById(R.id.listBook), 0).findViewById(R.id.lnrRoot).performClick();
        // The first page is paused, as it would be while the second page covers it.
        first.pause();
        ActivityController<ActivityShowBook> second = open(started());
        second.get().findViewById(R.id.img_fav).performClick(); // book 6, an EPUB, is now in the library
        second.pause().stop().destroy();
        // Back on the first page, its download must fetch book 5's PDF and not the EPUB of book 6,
        // which the second page added.
        first.resume();
        downloadedAndOpened(first.get().findViewById(R.id.btn_download), 5, new File(BOOK_FILES, "sample.pdf"), "pdf");
    }

    @Test
    public void readingAnEpubLandsInJohariAppAndOpensInTheReader() throws Exception {
        logIn();
        ActivityShowBook page = open(3);
        // EPUBs are saved under JohariApp in external storage and named by book id.
        File expected = new File(Environment.getExternalStorageDirectory(), "JohariApp/3.epub");
        downloadedAndOpened(page.findViewById(R.id.btn_download), 3, expected, "epub");
    }
}
