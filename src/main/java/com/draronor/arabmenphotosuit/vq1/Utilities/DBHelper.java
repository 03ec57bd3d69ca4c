/*
 * Keeps two SQLite tables in one database file: favorite, with one row per media id, and hide,
 * with one row per original path plus the path the file was moved to. Writers build ContentValues
 * from a CustomMedia and insert, or update by media id. Readers return rows newest first by _id
 * and, while building the list, delete any row whose file no longer exists on disk.
 * removeFromFavorite and removeFromPrivate serve both outside callers and that pruning inside the
 * readers.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "arabmenphotosuit";
    /**
     * Media column names mirror MediaStore column names such as _data, bucket_id and datetaken.
     */
    public static final String KEY_ID = "_id";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_TAKEN = "datetaken";
    public static final String MEDIA_BUCKET_ID = "bucket_id";
    public static final String MEDIA_PARENT = "bucket_display_name";
    public static final String MEDIA_PATH = "_data";
    public static final String MEDIA_NEW_PATH = "new_data";
    public static final String TABLE_FAVORITE = "favorite";
    public static final String TABLE_HIDE = "hide";
    /**
     * media_id is UNIQUE here, so favouriting the same id twice makes insert return -1 instead of
     * adding a row.
     */
    private final String CREATE_TABLE_FAVORITE = "CREATE TABLE " + TABLE_FAVORITE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MEDIA_ID + " INTEGER UNIQUE,"
            + MEDIA_TYPE + " INTEGER,"
            + MEDIA_TAKEN + " INTEGER,"
            + MEDIA_BUCKET_ID + " TEXT,"
            + MEDIA_PARENT + " TEXT,"
            + MEDIA_PATH + " TEXT"
            + ")";

    /**
     * Uniqueness is on _data with NOCASE, so two paths differing only in letter case count as the
     * same; media_id may repeat in this table.
     */
    private final String CREATE_TABLE_HIDE = "CREATE TABLE " + TABLE_HIDE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MEDIA_ID + " INTEGER,"
            + MEDIA_TYPE + " INTEGER,"
            + MEDIA_TAKEN + " INTEGER,"
            + MEDIA_BUCKET_ID + " TEXT,"
            + MEDIA_PARENT + " TEXT,"
            + MEDIA_PATH + " TEXT UNIQUE COLLATE NOCASE,"
            + MEDIA_NEW_PATH + " TEXT"
            + ")";

    public DBHelper(Context applicationContext) {
        // The database name is prefixed with Global.DATABASE_PATH, so the file is opened where
        // that prefix points instead of under the plain name.
        super(applicationContext, Global.DATABASE_PATH + DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; both tables are created in the same
        // call.
        db.execSQL(CREATE_TABLE_HIDE);
        db.execSQL(CREATE_TABLE_FAVORITE);
    }

    /**
     * Empty, so raising DB_VERSION without adding steps here leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addToFavorite(CustomMedia cMedia) {
        // The database is closed after inserting; the next getWritableDatabase call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, cMedia.getMediaId());
        values.put(MEDIA_TYPE, cMedia.getMediaType());
        values.put(MEDIA_TAKEN, cMedia.getMediaTakenMilli());
        values.put(MEDIA_BUCKET_ID, cMedia.getMediaBucketId());
        values.put(MEDIA_PARENT, cMedia.getMediaParent());
        values.put(MEDIA_PATH, cMedia.getMediaPath());
        db.insert(TABLE_FAVORITE, null, values);
        db.close();
    }

    public void removeFromFavorite(int mediaId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAVORITE, MEDIA_ID + "=" + mediaId, null);
    }

    /**
     * True when at least one favourite row has this id; any exception while opening or querying
     * gives false.
     */
    public boolean getFavoriteData(int mediaId) {
        boolean exist;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_FAVORITE + " WHERE " + MEDIA_ID + "=" + mediaId;
            try (Cursor cursor = db.rawQuery(selectQuery, null)) {
                exist = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return exist;
    }

    /**
     * Returns favourites newest first, each with parent "Favorite" and a blank taken-time string.
     * Rows whose file is gone are deleted through removeFromFavorite during the loop; for example
     * three rows with the middle file deleted give a two-item list and one row removed. An empty
     * table returns null, and an exception returns the items collected up to that point.
     */
    public ArrayList<CustomMedia> getFavoriteFile() {
        ArrayList<CustomMedia> cMediaList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_FAVORITE + " ORDER BY " + KEY_ID + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String tPath = cursor.getString(cursor.getColumnIndex(MEDIA_PATH));
                    File file = new File(tPath);
                    if (file.exists()) {
                        CustomMedia cMedia = new CustomMedia();
                        cMedia.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                        cMedia.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)));
                        cMedia.setMediaTakenTime("");
                        cMedia.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex(MEDIA_TAKEN)));
                        cMedia.setMediaBucketId(cursor.getString(cursor.getColumnIndex(MEDIA_BUCKET_ID)));
                        cMedia.setMediaParent("Favorite");
                        cMedia.setMediaPath(cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        cMediaList.add(cMedia);
                    } else {
                        removeFromFavorite(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                    }
                } while (cursor.moveToNext());
                return cMediaList;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every exit, including the early returns inside try.
            if (cursor != null) cursor.close();
        }
        return cMediaList;
    }

    /**
     * Same flow as getFavoriteFile over the hide table, but existence is tested on new_data, the
     * moved location, rather than the original _data path.
     */
    public ArrayList<CustomMediaPrivate> getPrivateData() {
        ArrayList<CustomMediaPrivate> cMpList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_HIDE + " ORDER BY " + KEY_ID + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String tPath = cursor.getString(cursor.getColumnIndex(MEDIA_NEW_PATH));
                    File file = new File(tPath);
                    if (file.exists()) {
                        CustomMediaPrivate cMp = new CustomMediaPrivate();
                        cMp.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                        cMp.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)));
                        cMp.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex(MEDIA_TAKEN)));
                        cMp.setMediaTakenTime("");
                        cMp.setMediaBucketId(cursor.getString(cursor.getColumnIndex(MEDIA_BUCKET_ID)));
                        cMp.setMediaParent("Favorite");
                        cMp.setMediaPath(cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        cMp.setMediaNewPath(cursor.getString(cursor.getColumnIndex(MEDIA_NEW_PATH)));
                        cMpList.add(cMp);
                    } else {
                        removeFromPrivate(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                    }
                } while (cursor.moveToNext());
                return cMpList;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return cMpList;
    }

    /**
     * Stores the original path in _data and the moved location in new_data; a second row with the
     * same original path, ignoring case, is rejected and insert returns -1.
     */
    public void addToPrivate(CustomMedia cMedia, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, cMedia.getMediaId());
        values.put(MEDIA_TYPE, cMedia.getMediaType());
        values.put(MEDIA_TAKEN, cMedia.getMediaTakenMilli());
        values.put(MEDIA_BUCKET_ID, cMedia.getMediaBucketId());
        values.put(MEDIA_PARENT, cMedia.getMediaParent());
        values.put(MEDIA_PATH, cMedia.getMediaPath());
        values.put(MEDIA_NEW_PATH, newPath);
        db.insert(TABLE_HIDE, null, values);
        db.close();
    }


    public void removeFromPrivate(int mediaId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every hide row with this id, since media_id is not unique in that table.
        db.delete(TABLE_HIDE, MEDIA_ID + "=" + mediaId, null);
    }

    /**
     * Rewrites the _data column for rows with this id; new_data, which getPrivateData checks on
     * disk, is left as it is.
     */
    public void renamePrivateFile(int mediaId, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_PATH, newPath);
        db.update(TABLE_HIDE, values, MEDIA_ID + "=" + mediaId, null);
    }

    /**
     * Gives the favourite row of this media id its renamed path, so getFavoriteFile still finds
     * the file.
     */
    public void renameFavoriteFile(int mediaId, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_PATH, newPath);
        db.update(TABLE_FAVORITE, values, MEDIA_ID + "=?", new String[]{String.valueOf(mediaId)});
    }
}
