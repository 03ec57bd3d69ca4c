/*
 * Stand-in for the phone's media store (the system MediaProvider behind content://media), which
 * Robolectric does not have. Main code never registers it; tests and the start do, with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * It answers query, delete and update on MediaStore.Files.getContentUri("external"), the only
 * media URI the app uses, from the image and video files under external storage (by extension).
 * Each call rebuilds an in-memory SQLite table from the files and then runs the caller's
 * projection, selection, arguments and order on it. An _id stays with its path, and follows the
 * file when an update sets a new _data. As in the real store, a delete also deletes the files.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    private final Map<String, Integer> ids = new HashMap<>();
    private int nextId = 1;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER,"
                + " datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        refresh(uri);
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        refresh(uri);
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        refresh(uri);
        String newPath = values.getAsString(MediaStore.MediaColumns.DATA);
        if (newPath != null) {
            try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data"}, selection, selectionArgs, null, null, null)) {
                while (cursor.moveToNext()) {
                    ids.remove(cursor.getString(1));
                    ids.put(newPath, cursor.getInt(0));
                }
            }
        }
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not part of this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void refresh(Uri uri) {
        if (!MediaStore.Files.getContentUri("external").equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        db.delete(TABLE, null, null);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            int mediaType = IMAGES.contains(ext) ? 1 : VIDEOS.contains(ext) ? 3 : 0;
            if (mediaType == 0) {
                continue;
            }
            String path = file.getAbsolutePath();
            Integer id = ids.get(path);
            if (id == null) {
                id = nextId++;
                ids.put(path, id);
            }
            File parent = file.getParentFile();
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", path);
            row.put("media_type", mediaType);
            row.put("datetaken", file.lastModified());
            row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", parent.getName());
            db.insert(TABLE, null, row);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
