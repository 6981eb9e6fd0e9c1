/*
 * Static helpers read and write two SQLite tables, library and user, through a new HelperDB
 * connection that each method opens and closes itself, so no connection or cursor is kept between
 * calls. Library methods map book rows to and from StBook and report results through optional
 * listeners, called on the caller's thread before the method returns. User methods read only the
 * first user row, and isUserLogIn treats any row as a logged-in state.
 */
package ir.ixveria.DrHeysamApp.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

import java.util.ArrayList;

public class DB {

    /**
     * Library table columns:
     * bookId, image, downloadUrl, title, author, bookFileSize, fileUrl, isFav, type
     */
    public static class Library {
        /**
         * Callback for the insert methods; when a listener is given, exactly one of its methods
         * runs per call.
         */
        public interface OnLibraryInsertListener{
            public void onInsertFinished();
            public void onInsertFail();
        }
        /**
         * Callback for the select methods; it receives the full list, which may be empty, or a
         * failure notice.
         */
        public interface OnLibrarySelectListener{
            public void onLibrarySelectDataReceive(ArrayList<StBook> arStBook);
            public void onLibrarySelectFail();
        }
        //for inserting a list of books
        public static void insert(ArrayList<StBook> _arBook,OnLibraryInsertListener libraryInsertListener) {
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            for (StBook tmp : _arBook) {
                try {
                    db.execSQL("insert into library " +
                            "(bookId, image, downloadUrl, title, author, bookFileSize) " +
                            "values (?, ?, ?, ?, ?, ?)",
                            new Object[]{tmp.id, tmp.image, tmp.bookFile, tmp.title, tmp.author, tmp.size});
                }catch (Exception ex){
                    if (libraryInsertListener != null)
                        libraryInsertListener.onInsertFail();
                    db.close();
                    return;
                }
            }
            db.close();
            if (libraryInsertListener != null)
                libraryInsertListener.onInsertFinished();
        }

        /**
         * Inserts one row with all eight values bound as parameters; the database is closed before
         * either callback runs.
         */
        public static void insertOneBook(int bookId,String title,String author,String image,String bookFile,long size,int isFav,int type,OnLibraryInsertListener libraryInsertListener){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            try {
                db.execSQL("insert into library(bookId, image, downloadUrl, title, author, bookFileSize,isFAv,type) values(?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{bookId, image, bookFile, title, author, size, isFav, type});
                db.close();
                if (libraryInsertListener != null)
                    libraryInsertListener.onInsertFinished();
            } catch (Exception ex) {
                db.close();
                if (libraryInsertListener != null)
                    libraryInsertListener.onInsertFail();
            }

        }

        /**
         * Reads every library row into a new StBook, looking up each column by name for each row.
         * Any exception goes to onLibrarySelectFail. On an empty table the listener receives an
         * empty list.
         */
        public static void selectLibraryBooks(OnLibrarySelectListener onLibrarySelectListener){
            SQLiteDatabase db = new HelperDB().getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery("select * from library", null);
                ArrayList<StBook> arBook = new ArrayList<>();
                StBook tmp;
                while (cursor.moveToNext()) {
                    tmp = new StBook();
                    tmp.id = cursor.getInt(cursor.getColumnIndex("bookId"));
                    tmp.image = cursor.getString(cursor.getColumnIndex("image"));
                    tmp.bookFile = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                    tmp.size = cursor.getLong(cursor.getColumnIndex("bookFileSize"));
                    tmp.filePath = cursor.getString(cursor.getColumnIndex("fileUrl"));
                    tmp.title = cursor.getString(cursor.getColumnIndex("title"));
                    tmp.author = cursor.getString(cursor.getColumnIndex("author"));
                    tmp.isFav=cursor.getInt(cursor.getColumnIndex("isFav"));
                    tmp.type=cursor.getInt(cursor.getColumnIndex("type"));
                    arBook.add(tmp);
                }
                cursor.close();
                db.close();

                if (onLibrarySelectListener != null)
                    onLibrarySelectListener.onLibrarySelectDataReceive(arBook);
            } catch (Exception ex) {
                db.close();
                if (onLibrarySelectListener != null)
                    onLibrarySelectListener.onLibrarySelectFail();
            }
        }

        /**
         * Uses the same row mapping as selectLibraryBooks, limited to favourite rows.
         */
        public static void selectLibraryBooksFav(OnLibrarySelectListener onLibrarySelectListener){
            SQLiteDatabase db = new HelperDB().getReadableDatabase();
            try {
                // A bare isFav condition keeps rows whose isFav is nonzero; rows where it is 0 or
                // NULL are left out by SQLite.
                Cursor cursor = db.rawQuery("select * from library where isFav", null);
                ArrayList<StBook> arBook = new ArrayList<>();
                StBook tmp;
                while (cursor.moveToNext()) {
                    tmp = new StBook();
                    tmp.id = cursor.getInt(cursor.getColumnIndex("bookId"));
                    tmp.image = cursor.getString(cursor.getColumnIndex("image"));
                    tmp.bookFile = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                    tmp.size = cursor.getLong(cursor.getColumnIndex("bookFileSize"));
                    tmp.filePath = cursor.getString(cursor.getColumnIndex("fileUrl"));
                    tmp.title = cursor.getString(cursor.getColumnIndex("title"));
                    tmp.author = cursor.getString(cursor.getColumnIndex("author"));
                    tmp.isFav=cursor.getInt(cursor.getColumnIndex("isFav"));
                    tmp.type=cursor.getInt(cursor.getColumnIndex("type"));
                    arBook.add(tmp);
                }
                cursor.close();
                db.close();

                if (onLibrarySelectListener != null)
                    onLibrarySelectListener.onLibrarySelectDataReceive(arBook);
            } catch (Exception ex) {
                db.close();
                if (onLibrarySelectListener != null)
                    onLibrarySelectListener.onLibrarySelectFail();
            }
        }

        /**
         * Removes every row with the given bookId, whatever its type; execSQL exceptions reach the
         * caller.
         */
        public static void deleteBookFromLibrary(int bookId) {
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("delete from library where bookId = " + bookId);
            db.close();
        }


        /**
         * Empties the library table and leaves the user table as it is.
         */
        public static void deleteLibrary(){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("delete from library");
            db.close();
        }

        /**
         * Stores the local file path on every row with this bookId; the path is bound as a
         * parameter, and the id is appended as an integer literal.
         */
        public static void updateBookFileUrl(int bookId,String fileUrl){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("update library set fileUrl=? where bookId = " + bookId, new Object[]{fileUrl});
            db.close();
        }
        /**
         * Although it shares its name with the file-path overload, this one sets only isFav, on
         * rows that match both bookId and type. For example, bookId 7, isFav 1 and type 2 run:
         * update library set isFav='1' where bookId = 7 and type=2.
         */
        public static void updateBookFileUrl(int bookId,int isFav,int type){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("update library set isFav='"+isFav+"' where bookId = " + bookId+" and type="+type);
            db.close();
        }

    }
    /**
     * User table columns: name, family, email
     */
    public static class User{
        /**
         * Adds a user row without removing an existing one; selectUser reads only the first row
         * returned.
         */
        public static void insert(StUser stUser){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("insert into user " +
                    "(name, family, email) "+
                    "values (?, ?, ?)",
                    new Object[]{stUser.name, stUser.family, stUser.email});
            db.close();
        }

        /**
         * Returns the first user row, or null when the table is empty or the query throws. The
         * cursor moves to the first row before the count check, so the reads that follow use that
         * row.
         */
        public static StUser selectUser(){
            SQLiteDatabase db = new HelperDB().getReadableDatabase();
            Cursor cursor;
            try {
                cursor = db.rawQuery("select * from user", null);
            }catch (Exception ex){
                db.close();
                return null;
            }
            StUser stUser = null;
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                stUser = new StUser();
                stUser.name = cursor.getString(cursor.getColumnIndex("name"));
                stUser.family = cursor.getString(cursor.getColumnIndex("family"));
                stUser.email = cursor.getString(cursor.getColumnIndex("email"));
            }
            cursor.close();
            db.close();
            return stUser;
        }

        /**
         * Clears every user row, after which isUserLogIn returns false.
         */
        public static void deleteUser(){
            SQLiteDatabase db = new HelperDB().getWritableDatabase();
            db.execSQL("delete from user");
            db.close();
        }

        /**
         * Being logged in means only that a user row exists; each call opens and queries the
         * database.
         */
        public static boolean isUserLogIn(){
            return selectUser() != null;
        }
    }
}
