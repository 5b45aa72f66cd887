/*
 * Keeps a prepackaged SQLite file, hot.db, from the app's assets in the app's databases directory,
 * and opens it directly. The static Initialize, or the instance method createDataBase, first asks
 * checkDataBase whether the file exists and reports user version SCHEMA, and copies the asset over
 * it when it does not. Only after that should openDataBase (read-only) or open (read-write) put a
 * handle into the public database field, which close releases before the inherited close. onCreate
 * and onUpgrade throw, so the inherited getters only work once the copied file already carries
 * version 1. The static fields call App.getInstance() when the class loads, so that instance must
 * exist before this class is first used.
 */
package ru.alvovio.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getName();
    /**
     * Serves both as the asset name and as the installed file name, so the asset and the installed
     * copy must share it.
     */
    private static String DB_NAME = "hot.db";
    private static final String DB_ASSETS_PATH = DB_NAME;
    private static final String DB_FOLDER = "/data/data/" + App.getInstance().getPackageName() + "/databases/";
    /**
     * Appending an empty string turns the File from getDatabasePath into its path string.
     */
    private static String DB_PATH = App.getInstance().getDatabasePath(DB_NAME)+"";

    /**
     * 8 KiB, used for both the buffered streams and the read array in copyInitialDBfromAssets.
     */
    private static final int DB_FILES_COPY_BUFFER_SIZE = 8 * 1024;


    public static final String TABLE = "hotels";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SNIPPET = "snippet";

    /**
     * Passed to SQLiteOpenHelper and compared with the file's stored version in checkDataBase;
     * raising it makes every installed copy count as stale, so the next Initialize overwrites it
     * with the asset.
     */
    public static final int SCHEMA = 1; //версия БД

    /**
     * Filled by openDataBase or open and closed by close; it is separate from any handle the
     * inherited getters open.
     */
    public SQLiteDatabase database;

    private final Context myContext;

    /**
     * Only records the context; SQLiteOpenHelper touches no file until one of its getters is
     * called.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA);
        this.myContext = context;
    }

    /**
     * Copies the asset only when checkDataBase says the installed file is missing or stale. Any
     * exception from the copy, including the SQLiteException thrown on API 16 and later, is
     * printed and not rethrown, so callers cannot tell whether a copy took place.
     */
    public static void Initialize() {
        if(!checkDataBase()){
            try {
                copyInitialDBfromAssets();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same check as Initialize, but creates the parent directory with mkdirs and copies with
     * copyDataBase; a file that already passes the check is left untouched.
     */
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();
        if(dbExist){
            //do nothing - database already exist
        }
        else{
            //Make sure the default system path of your application exists, so we are going to be able
            //to copy our database there. Opening the helper here would run onCreate or onUpgrade, which throw.
            myContext.getDatabasePath(DB_NAME).getParentFile().mkdirs();

            try {
                copyDataBase();
            } catch (IOException e) {
                // The IOException becomes java.lang.Error, which a caller catching Exception does
                // not catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * True only when the file exists, opens read-only and reports version SCHEMA. For example, a
     * file at version 0 or 2 gives false and will be replaced; a file that fails to open is logged
     * and also gives false, as does any other exception through the outer catch.
     */
    private static boolean checkDataBase(){
        boolean result = false;
        try {
            if(new File(DB_PATH).exists()) {
                Boolean correctVersion = false;
                SQLiteDatabase checkDB = null;
                try{
                    try {
                        checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                                SQLiteDatabase.OPEN_READONLY);
                        correctVersion = (checkDB.getVersion() == SCHEMA);
                    } catch (SQLiteException e){
                        Log.e(LOG_TAG, e.getMessage());
                    }
                } finally {
                    // Closed in finally so the check never leaves a handle open on a file that may
                    // be overwritten next.
                    if (checkDB != null) {
                        checkDB.close();
                    }
                }
                if(checkDB != null && correctVersion){
                    result = true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    /**
     * Streams the asset into DB_PATH, replacing any file already there.
     */
    private static void copyInitialDBfromAssets(){
        Context context = App.getInstance().getApplicationContext();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(context.getAssets().open(DB_ASSETS_PATH), DB_FILES_COPY_BUFFER_SIZE);

            File dbDir = new File(DB_FOLDER);
            // mkdir creates only the last directory level, so its parent must already exist.
            if (!dbDir.exists()) dbDir.mkdir();
            out = new BufferedOutputStream(new FileOutputStream(DB_PATH), DB_FILES_COPY_BUFFER_SIZE);

            byte[] b = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int n;
            // Example: a 20,000-byte asset is copied in reads of 8192, 8192 and 3616 bytes; read
            // returns -1 at the end, which stops the loop.
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }

            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
            // The SQLiteException constructor that takes a cause exists from API 16; on older
            // versions the failure is only logged.
            if (Build.VERSION.SDK_INT >= 16)
                throw new SQLiteException("Fail to copy initial db from assets", e);
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private static void copyDataBase() throws IOException{

        //Open your local db as the input stream
        Context appContext = App.getInstance().getApplicationContext();
        // Opened by DB_NAME with no folder, so the asset must sit at the root of the assets
        // folder.
        InputStream myInput = appContext.getAssets().open(DB_NAME);

        String outFileName = appContext.getDatabasePath(DB_NAME)+"";

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KiB reads until read returns -1; the destination file is overwritten, not
        // appended to.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        new File(DB_PATH);

    }

    /**
     * Opens the file directly rather than through the inherited getters, so onCreate and onUpgrade
     * never run; a missing file makes the open throw SQLiteException, so Initialize or
     * createDataBase must come first.
     */
    public void openDataBase() throws SQLException{

        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME)+"";
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    /**
     * Releases the handle from openDataBase or open, then lets SQLiteOpenHelper close any handle
     * its own getters opened.
     */
    @Override
    public synchronized void close() {

        if(database != null)
            database.close();

        super.close();

    }

    /**
     * A missing file has version 0, which leads the inherited getters here; the throw makes that
     * case fail instead of creating an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        throw new SQLiteException("Call DatabaseHelper.Initialize first. This method should never be called.");
    }

    /**
     * Reached by the inherited getters when the file's version is below SCHEMA; Initialize avoids
     * it by replacing such a file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Call DatabaseHelper.Initialize first. This method should never be called.");
    }
    /**
     * Read-write counterpart of openDataBase, storing into the same database field.
     */
    public void open() throws SQLException {
        String myPath = myContext.getDatabasePath(DB_NAME)+"";
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

}
