/*
 * Exercises DB.Library and DB.User against the app database. The helpers rows and insert collect
 * what the callbacks deliver and return it straight after the call, so they rely on DB answering
 * on the calling thread; an unanswered insert returns null. Library rows are keyed by book id and
 * type: a second insert with the same pair fails, while a different type adds a row with its own
 * favourite flag.
 */
package ir.ixveria.DrHeysamApp.model.db;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.model.struct.StBook;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class DBTest extends Harness {

    static List<StBook> rows() {
        return rows(false);
    }

    static List<StBook> rows(boolean favourites) {
        List<StBook> rows = new ArrayList<>();
        DB.Library.OnLibrarySelectListener listener = new DB.Library.OnLibrarySelectListener() {
            public void onLibrarySelectDataReceive(ArrayList<StBook> list) {
                rows.addAll(list);
            }

            public void onLibrarySelectFail() {
                fail();
            }
        };
        if (favourites) DB.Library.selectLibraryBooksFav(listener);
        else DB.Library.selectLibraryBooks(listener);
        return rows;
    }

    static String insert(int id, int type) {
        String[] result = {null};
        // The arguments after the file URL are size 4427, favourite flag 0 and the given type.
        DB.Library.insertOneBook(id, "Winter Garden", "audio", "", "http://127.0.0.1:8642/files/sample.mp3", 4427, 0, type,
                new DB.Library.OnLibraryInsertListener() {
                    public void onInsertFinished() {
                        result[0] = "ok";
                    }

                    public void onInsertFail() {
                        result[0] = "fail";
                    }
                });
        return result[0];
    }

    @Test
    public void libraryKeepsOneRowPerBookAndType() {
        StBook book = new StBook();
        book.id = 2;
        book.title = "Winter Garden";
        DB.Library.insert(new ArrayList<>(Collections.singletonList(book)), null);
        StBook row = rows().get(0);
        assertEquals("-1", row.filePath); // not downloaded
        assertEquals(1, row.isFav);
        assertEquals(0, row.type);

        // This fails because DB.Library.insert above already stored id 2 with type 0.
        assertEquals("fail", insert(2, 0));
        assertEquals("ok", insert(2, 1));
        assertEquals("fail", insert(2, 1));
        assertEquals(2, rows().size());
        // After these two calls the test expects the type-1 row flagged 1 and the type-0 row
        // flagged 0, so each call reaches only the row that matches its id and type.
        DB.Library.updateBookFileUrl(2, 1, 1);
        DB.Library.updateBookFileUrl(2, 0, 0);
        for (StBook r : rows()) assertEquals(r.type, r.isFav); // each type keeps its own flag
        // The favourite query returns only rows whose flag is 1, which here is the single type-1
        // row.
        StBook favourite = rows(true).get(0);
        assertEquals(1, rows(true).size());
        assertEquals(1, favourite.isFav);
        assertEquals(1, favourite.type);

        DB.Library.deleteLibrary();
        assertTrue(rows().isEmpty());
    }

    @Test
    public void userIsLoggedInWhileStored() {
        assertFalse(DB.User.isUserLogIn());
        logIn();
        assertTrue(DB.User.isUserLogIn());
        assertEquals("ali@example.com", DB.User.selectUser().email);
        DB.User.deleteUser();
        assertFalse(DB.User.isUserLogIn());
    }
}
