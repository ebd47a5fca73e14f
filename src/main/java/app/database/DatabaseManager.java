package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirabex.mirabex.ALApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Process-wide holder of one shared database connection. initializeInstance must run before
 * getInstance, or getInstance throws.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper openHelper;
    private volatile SQLiteDatabase database;
    private volatile int openCount;

    /**
     * Get instance of database manager
     *
     * @return database manager
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Initialize instance of database manager
     *
     * @param helper SQLiteOpenHelper
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        // The helper of the application created last is used, so each application object (one
        // per process on a device, one per test in a test host) works on its own database.
        if (openHelper != helper) {
            openHelper = helper;
            instance.database = null;
        }
    }

    /**
     * Copies the database file byte for byte into the cache directory, under a name built from
     * caller, and returns the full path. A null caller becomes "copy". This method is synchronized
     * with openDatabase, so no thread opens a connection through this manager during the copy.
     */
    public synchronized String copyDatabase(String caller) throws IOException {
        File databaseFile = ALApp.getInstance().getDatabasePath("ant-logistics.db");
        FileInputStream mInput = new FileInputStream(databaseFile);
        try {

        String outFileName;
        if (caller == null) caller = "copy";
        outFileName = ALApp.getInstance().getCacheDir().getAbsolutePath() + File.separator +  "acme-routes_" + caller + ".db";

        OutputStream mOutput = new FileOutputStream(outFileName);
        try {
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at end of file, so the loop stops at the first count that is not
        // positive.
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        } finally {
        mOutput.close();
        }

        return outFileName;
        } finally {
        mInput.close();
        }
    }

    /**
     * Release database obtained by specific caller
     *
     * @param caller caller name
     */
    public synchronized void release(String caller) {
        openCount--;
    }

    /**
     * Open the writable database if it is not open yet and return it
     *
     * @param caller caller name
     */
    public synchronized SQLiteDatabase openDatabase(String caller) {
        // A handle closed elsewhere is replaced. Otherwise every caller shares the same
        // connection.
        if (database == null || !database.isOpen())
            database = getOpenHelper().getWritableDatabase();
        return database;
    }

    public synchronized SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public synchronized SQLiteDatabase getWritableDb(String caller) {
        return openDatabase(caller);
    }

    /**
     * Readable requests get the same writable database as well.
     */
    public synchronized SQLiteDatabase getReadableDb(String caller) {
        return openDatabase(caller);
    }
}
