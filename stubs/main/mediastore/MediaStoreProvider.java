/*
 * Stand-in for the phone's media store (the system MediaProvider behind content://media), which
 * Robolectric does not have. Main code never registers it; tests and the start do, with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * It answers query, delete and update on MediaStore.Files.getContentUri("external"), the only
 * media URI the app uses, and, as the real store does, on an item's address under it (…/file/ID,
 * which the duplicate finder deletes through), from the image and video files under external
 * storage (by extension).
 * Before each query or delete an in-memory SQLite table is brought up to date with the files (new
 * files get a row, rows of vanished files go), then the caller's projection, selection, arguments
 * and order run on it for real. An _id stays with its path, and follows the file when an update
 * sets a new _data. As in the real store, a delete also deletes the files.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    /**
     * One table for every instance, kept open like the real store's database, so ids survive a
     * new registration.
     */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (MediaStoreProvider.class) {
            refresh(uri);
            return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MediaStoreProvider.class) {
            refresh(uri);
            try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, where(uri, selection), args(uri, selectionArgs), null, null, null)) {
                while (cursor.moveToNext()) {
                    new File(cursor.getString(0)).delete();
                }
            }
            return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        }
    }

    /**
     * Not refreshed first: a file renamed just before would otherwise come in as a new row, and
     * the caller's row (by _id) would be dropped. With _data set here, the renamed file keeps its
     * _id on the next call.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (MediaStoreProvider.class) {
            open(uri);
            return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not part of this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The selection, narrowed to the item's _id when uri is an item's address. */
    private static String where(Uri uri, String selection) {
        if (FILES.equals(uri)) return selection;
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    /** The selection's arguments, then the item's _id when uri is an item's address. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (FILES.equals(uri)) return selectionArgs;
        List<String> args = new ArrayList<>(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        args.add(uri.getLastPathSegment());
        return args.toArray(new String[0]);
    }

    private static void open(Uri uri) {
        if (!FILES.equals(uri) && !uri.toString().matches(FILES + "/\\d+")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " media_type INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        }
    }

    /**
     * Drops the rows of files no longer under external storage (Robolectric gives each test a new
     * one) and adds a row for each new image or video file.
     */
    private static void refresh(Uri uri) {
        open(uri);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        List<String> gone = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!paths.contains(cursor.getString(0))) {
                    gone.add(cursor.getString(0));
                }
            }
        }
        for (String path : gone) {
            db.delete(TABLE, "_data=?", new String[]{path});
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            int mediaType = IMAGES.contains(ext) ? 1 : VIDEOS.contains(ext) ? 3 : 0;
            String path = file.getAbsolutePath();
            if (mediaType == 0 || DatabaseUtils.queryNumEntries(db, TABLE, "_data=?", new String[]{path}) > 0) {
                continue;
            }
            File parent = file.getParentFile();
            ContentValues row = new ContentValues();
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
