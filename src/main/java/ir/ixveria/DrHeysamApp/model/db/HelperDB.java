/*
 * Manages the SQLite file johari.db in the app's database folder, which is seeded from a prebuilt
 * file of the same name in the app assets. createDB checks whether the file opens. If it does not,
 * createDB has SQLiteOpenHelper create the file and then overwrites it with the asset bytes.
 * onCreate and onUpgrade do nothing, so the schema comes only from that asset.
 */
package ir.ixveria.DrHeysamApp.model.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.ixveria.DrHeysamApp.view.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelperDB extends SQLiteOpenHelper{

    private final String LOG_TAG = HelperDB.class.getSimpleName();
    /**
     * Database directory with a trailing slash, taken from the context, so that isExistDb and
     * copyDB use the same file that SQLiteOpenHelper opens.
     */
    private String PATH_DB = G.context.getDatabasePath("johari.db").getParent() + "/";
    private final String DB_NAME = "johari.db";

    public HelperDB(){
        // Uses the shared context in G, so G.context must be set before the first instance is
        // built.
        super(G.context,"johari.db",null,1);
        (new File(PATH_DB)).mkdirs();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // copies the bundled database from assets when it is not present yet
    public void createDB(){
        if (!isExistDb()){
            // Opening and closing once lets the helper create the folder and file before the asset
            // bytes are copied over it.
            this.getReadableDatabase();
            this.close();
            try {
                copyDB();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the file opens read-only; any open error is printed and reported as
     * false.
     */
    public boolean isExistDb(){
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(PATH_DB + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkDB != null;
    }

    /**
     * Streams the asset into the database path in 1024-byte chunks, replacing any existing file.
     * An IOException is logged, and the copy may be left partial.
     */
    public void copyDB(){

        try {
            OutputStream mOutputStream = new FileOutputStream(PATH_DB + DB_NAME);
            InputStream mInputStream = G.context.getAssets().open(DB_NAME);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = mInputStream.read(buffer)) > 0) {
                mOutputStream.write(buffer, 0, length);
            }
            mInputStream.close();
            mOutputStream.flush();
            mOutputStream.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }
}
