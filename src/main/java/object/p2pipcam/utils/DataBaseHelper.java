/*
 * Keeps one open helper per application context. The three tables are created on the first open,
 * and each method opens the readable or writable database when it runs. A write returns true only
 * when SQLite reports success: insert gives -1 on failure, and update and delete give a row count,
 * so false means nothing was written or matched. Each query returns an open Cursor that the caller
 * must close.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: saved cameras, snapshot/video files and the alarm log.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * A new DB_NAME starts a fresh empty file. Raising DB_VERSION calls onUpgrade, which leaves
     * the old tables as they are.
     */
    private static final String DB_NAME = "camera.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_CAMERA = "cameras";
    private static final String TABLE_FILE = "video_picture";
    private static final String TABLE_ALARM_LOG = "alarm_log";

    // Column order of fetchAllCameras: 0 _id, 1 name, 2 did, 3 user, 4 pwd.
    private static final String[] CAMERA_COLUMNS = {"_id", "name", "did", "user", "pwd"};

    private static DataBaseHelper instance;
    private final Context context;

    /**
     * Private so that callers go through getInstance and share one helper.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    // One helper per application (a new Application, as in each Robolectric test, gets a new one).
    public static synchronized DataBaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is kept, so the helper outlives any activity. The reference
        // comparison replaces the helper when a different Application object arrives.
        if (instance == null || instance.context != app) {
            instance = new DataBaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // did has no UNIQUE constraint, so createCamera can insert the same did twice, and
        // updateCamera or deleteCamera then acts on every row with it.
        db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, did TEXT, user TEXT, pwd TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " did TEXT, filepath TEXT, type TEXT, date TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ALARM_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " did TEXT, content TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    // ---- cameras ----

    public Cursor fetchAllCameras() {
        // Sorting by _id returns cameras in the order they were saved.
        return getReadableDatabase().query(TABLE_CAMERA, CAMERA_COLUMNS, null, null, null, null, "_id");
    }

    public boolean createCamera(String name, String did, String user, String pwd) {
        return getWritableDatabase().insert(TABLE_CAMERA, null, cameraValues(name, did, user, pwd)) != -1;
    }

    // Rewrites the row(s) of oldDid; false when no row has that did.
    public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
        // All four columns are rewritten, so unchanged values must be passed too, and a null
        // stores NULL. For example, oldDid "A" with did "B" moves the row to "B", and later calls
        // must use "B".
        return getWritableDatabase().update(TABLE_CAMERA, cameraValues(name, did, user, pwd),
                "did=?", new String[]{oldDid}) > 0;
    }

    public boolean deleteCamera(String did) {
        return getWritableDatabase().delete(TABLE_CAMERA, "did=?", new String[]{did}) > 0;
    }

    private static ContentValues cameraValues(String name, String did, String user, String pwd) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("did", did);
        values.put("user", user);
        values.put("pwd", pwd);
        return values;
    }

    // ---- pictures and videos (type "picture" or "video"; date "yyyy-MM-dd_HH_mm") ----

    public boolean createVideoOrPic(String did, String filePath, String type, String date) {
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("filepath", filePath);
        values.put("type", type);
        values.put("date", date);
        return getWritableDatabase().insert(TABLE_FILE, null, values) != -1;
    }

    public Cursor queryAllPicture(String did) {
        return getReadableDatabase().query(TABLE_FILE, null, "did=? AND type=?",
                new String[]{did, "picture"}, null, null, "_id");
    }

    public Cursor queryVideoOrPictureByDate(String did, String date, String type) {
        // date is compared as text, so it must match the stored format exactly, down to the
        // minute.
        return getReadableDatabase().query(TABLE_FILE, null, "did=? AND date=? AND type=?",
                new String[]{did, date, type}, null, null, "_id");
    }

    public boolean deleteVideoOrPicture(String did, String filePath, String type) {
        // Removes only the database row; the file on disk is left in place.
        return getWritableDatabase().delete(TABLE_FILE, "did=? AND filepath=? AND type=?",
                new String[]{did, filePath, type}) > 0;
    }

    // ---- alarm log (time "yyyy-MM-dd HH:mm:ss") ----

    public boolean insertAlarmLogToDB(String did, String content, String time) {
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("content", content);
        values.put("time", time);
        return getWritableDatabase().insert(TABLE_ALARM_LOG, null, values) != -1;
    }

    // Columns _id, did, content, time; newest first.
    public Cursor queryAllAlarmLog(String did) {
        // "_id DESC" puts the newest rows first because AUTOINCREMENT ids only grow.
        return getReadableDatabase().query(TABLE_ALARM_LOG, null, "did=?",
                new String[]{did}, null, null, "_id DESC");
    }
}
