/*
 * Stores media records (file path, duration and audio/video/image flags) in one SQLite table and
 * reads them back, through a single shared instance. The nested helper builds the database file
 * path under app storage, opens the file directly, and creates the table when it is missing.
 * Queries hold the read side of one ReentrantReadWriteLock and every change holds the write side,
 * so readers can overlap but never run alongside a writer. Each row is identified by the hash code
 * of its file path, and adding a path first removes any row with that same hash.
 */
package com.solverio.spbj.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solverio.spbj.app.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyMadesDBManager {
    /**
     * Read once when the class loads; the helper's path logic returns early if this is null.
     */
    private static Context mApplicationContext = MainApplication.getInstance().getBaseContext();

    private SQLiteDatabase mDataBase;
    private ReentrantReadWriteLock mDataBaseLock = new ReentrantReadWriteLock();
    private DBHelper mDBHelper = new DBHelper(mApplicationContext);

    private MyMadesDBManager() {
        try {
            // Calls the helper's own override, which can return null; every public method then
            // does nothing or returns null.
            mDataBase = mDBHelper.getWritableDatabase();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Holder class: the JVM initialises it on the first getInstance call, so exactly one manager
     * is built, without explicit locking.
     */
    private static class InstanceCreator {
        private static MyMadesDBManager mInstance = new MyMadesDBManager();
    }

    public static MyMadesDBManager getInstance() {
        return InstanceCreator.mInstance;
    }


    public static class MediaData {
        public String filePath;
        public long duration;
        public boolean isAudio;
        public boolean isVideo;
        public boolean isImage;
    }

    /**
     * Each flag must match exactly, so (true, false, false) builds "isaudio > 0 and isvideo <= 0
     * and isimage <= 0" and rows with more than one flag set are left out. Rows come back newest
     * first, since _id rises with each insert. The result is null when nothing matches, when the
     * database is not open, or when the query fails.
     */
    public List<MediaData> getMediaDataList(boolean isAudio, boolean isVideo,boolean isImage ) {
        if (mDataBase != null && mDataBaseLock != null) {
            mDataBaseLock.readLock().lock();

            Cursor cursor = null;
            try{
                String sqlStr = "SELECT * FROM " + DBHelper.KTableMyMades +
                " WHERE " + DBHelper.KMediaIsAudio + (isAudio ? " > 0" : " <= 0 ") +
                " and " + DBHelper.KMediaIsVideo + (isVideo ? " > 0" : " <= 0 ") +
                        " and " + DBHelper.KMediaIsImage + (isImage ? " > 0" : " <= 0 ") +
                " ORDER BY _id DESC";

                cursor = mDataBase.rawQuery(sqlStr, null);
                if (cursor != null) {
                    // Created only on the first row, so an empty result is returned as null rather
                    // than as an empty list.
                    List<MediaData> mediaDataList = null;
                    String filePath;

                    while (cursor.moveToNext()) {
                        MediaData mediaData = new MediaData();
                        filePath = cursor.getString(cursor.getColumnIndex(DBHelper.KMediaPath));
                        mediaData.filePath = filePath;
                        mediaData.duration = cursor.getLong(cursor.getColumnIndex(DBHelper.KMediaDuration));
                        mediaData.isAudio = cursor.getInt(cursor.getColumnIndex(DBHelper.KMediaIsAudio)) > 0;
                        mediaData.isVideo = cursor.getInt(cursor.getColumnIndex(DBHelper.KMediaIsVideo)) > 0;
                        mediaData.isImage = cursor.getInt(cursor.getColumnIndex(DBHelper.KMediaIsImage)) > 0;

                        if (mediaDataList == null) {
                            mediaDataList = new ArrayList<MediaData>();
                        }

                        mediaDataList.add(mediaData);
                    }
                    // The finally block still runs before this return, closing the cursor and
                    // releasing the read lock.
                    return mediaDataList;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    try {
                        cursor.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Released in finally so a failed query cannot leave writers blocked forever.
                mDataBaseLock.readLock().unlock();
            }
        }
        return null;
    }

    /**
     * Acts as an upsert keyed by path hash. The delete is needed because path_code has no unique
     * constraint and _id is not supplied, so the replace below never meets a conflict and always
     * inserts a new row. Rows are matched only by hash, so a row for another path with the same
     * hash code is removed as well.
     */
    public void addMedia(MediaData mediaData){
        if (mediaData != null && mediaData.filePath != null && mDataBase != null && mDataBaseLock != null) {
            mDataBaseLock.writeLock().lock();
            try {
                // A negative hash code still forms valid SQL, e.g. "path_code = -1234".
                String sqlStr = "DELETE FROM " + DBHelper.KTableMyMades + " WHERE " + DBHelper.KMediaID + " = " + mediaData.filePath.hashCode();
                mDataBase.execSQL(sqlStr);

                ContentValues values = new ContentValues();
                values.put(DBHelper.KMediaPath, mediaData.filePath);
                values.put(DBHelper.KMediaID, mediaData.filePath.hashCode());
                values.put(DBHelper.KMediaDuration, mediaData.duration);
                values.put(DBHelper.KMediaIsAudio, mediaData.isAudio ? 1 : 0);
                values.put(DBHelper.KMediaIsVideo, mediaData.isVideo ? 1 : 0);
                values.put(DBHelper.KMediaIsImage, mediaData.isImage ? 1 : 0);
                // Runs under the same write lock as the delete, so readers never see the gap
                // between the two statements.
                mDataBase.replace(DBHelper.KTableMyMades, null, values);

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mDataBaseLock.writeLock().unlock();
            }

        }
    }

    /**
     * The value is compared with path_code, not _id, so callers must pass a path's hash code; no
     * row matching is not an error.
     */
    public void deleteMedia(int recordId){
        if (mDataBase != null && mDataBaseLock != null) {
            mDataBaseLock.writeLock().lock();
            try {
                String sqlStr = "DELETE FROM " + DBHelper.KTableMyMades + " WHERE " + DBHelper.KMediaID + " = " + recordId;
                mDataBase.execSQL(sqlStr);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mDataBaseLock.writeLock().unlock();
            }
        }
    }

    /**
     * Removes the row or rows stored for this path by matching its hash code, the same key
     * addMedia writes.
     */
    public void deleteMedia(MediaData mediaData){
        if (mediaData != null && mediaData.filePath != null && mDataBase != null && mDataBaseLock != null){
            mDataBaseLock.writeLock().lock();
            try {
                String sqlStr = "DELETE FROM " + DBHelper.KTableMyMades + " WHERE " + DBHelper.KMediaID + " = " + mediaData.filePath.hashCode();
                mDataBase.execSQL(sqlStr);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mDataBaseLock.writeLock().unlock();
            }
        }
    }


    /**
     * The table is created in checkDBTable, which the overridden getWritableDatabase calls on
     * every open; onCreate therefore has nothing to do.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        private static final String KDBNameStr = "my_mades.db";
        private static final int KDBVersion = 3;
        /**
         * Filled by checkDBFileExistence; it holds the full path of the database file.
         */
        private String mDBFilePath;


        public static final String KTableMyMades = "my_mades";
        public static final String KMediaPath = "path";
        public static final String KMediaID = "path_code";
        public static final String KMediaDuration = "duration";
        public static final String KMediaIsAudio = "isaudio";
        public static final String KMediaIsVideo = "isvideo";
        public static final String KMediaIsImage = "isimage";

        public DBHelper(Context context){
            super(context, KDBNameStr, null, KDBVersion);
        }

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // Any version change drops the table and all stored records with it.
            if(i != i1){
                try {
                    String sqlStr = "DROP TABLE IF EXISTS " + KTableMyMades;
                    sqLiteDatabase.execSQL(sqlStr);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
        }

        // Opens the database file in the app's own cache folder instead of the default location
        public synchronized SQLiteDatabase getWritableDatabase(){
            // Stays null when no path can be built; checkDBTable then returns at once and the
            // manager sees a null database.
            SQLiteDatabase database = null;
            if(checkDBFileExistence() && mDBFilePath != null){
                // CREATE_IF_NECESSARY makes the file on first use; NO_LOCALIZED_COLLATORS opens it
                // without locale collation setup.
                database = SQLiteDatabase.openDatabase(mDBFilePath,
                        null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
            }
            checkDBTable(database);
            return database;
        }

        /**
         * Returns false only when the application context is null. Otherwise the path ends up as
         * "<storage>/db_folder/my_mades.db", with the folder created if absent.
         */
        public boolean checkDBFileExistence(){
            Context appContext = mApplicationContext;
            if(appContext == null){
                return false;
            }

            // Rebuilt from the base each call, so repeated calls never stack the suffixes twice.
            mDBFilePath = getCachePath();
            mDBFilePath = mDBFilePath + "/db_folder";
            File folder = new File(mDBFilePath);
            if(!folder.exists()){
                folder.mkdirs();
            }

            mDBFilePath = mDBFilePath + "/" + KDBNameStr;
            return true;
        }

        /**
         * Prefers the external files folder, then the external cache folder, then the internal
         * cache folder, moving on when a folder is null or does not exist.
         */
        public static String getCachePath(){
            String filePath = null;

            MainApplication mainApplication = MainApplication.getInstance();
            File folder = mainApplication.getExternalFilesDir(null);
            if(folder == null || !folder.exists()){
                folder = mainApplication.getExternalCacheDir();
                if(folder == null || !folder.exists()){
                    filePath = mainApplication.getCacheDir().getPath();
                }else{
                    filePath = folder.getPath();
                }
            }else {
                filePath  = folder.getPath();
            }
            return filePath;
        }

        /**
         * Checks sqlite_master for the table by exact, case-sensitive name and creates it only
         * when absent.
         */
        private void checkDBTable(SQLiteDatabase databae){
            if(databae == null){
                return;
            }
            Cursor cursor = null;
            try{
                String sqlStr = "SELECT name FROM sqlite_master WHERE type='table';";
                cursor = databae.rawQuery(sqlStr, null);
                boolean tableExist = false;
                if(cursor != null){
                    String tableName;
                    while (cursor.moveToNext()){
                        tableName = cursor.getString(0);
                        if(KTableMyMades.compareTo(tableName) == 0){
                            tableExist = true;
                        }
                        // Stops at the first match; the other table names need not be read.
                        if(tableExist){
                            break;
                        }
                    }
                }

                if(!tableExist){
                    // AUTOINCREMENT on _id gives the insert order that getMediaDataList sorts by,
                    // and path_code is a plain column that allows duplicates.
                    sqlStr = "CREATE TABLE IF NOT EXISTS " + KTableMyMades + "("
                            + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "[" + KMediaPath + "] TEXT,"
                            + "[" + KMediaID + "] INTEGER,"
                            + "[" + KMediaDuration + "] LONG,"
                            + "[" + KMediaIsAudio + "] INTEGER,"
                            + "[" + KMediaIsVideo + "] INTEGER,"
                            + "[" + KMediaIsImage + "] INTEGER);";
                    databae.execSQL(sqlStr);
                }

            }catch (Exception e){
                // A failed check or create is only logged, so the database is still returned
                // without the table.
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    try {
                        cursor.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
