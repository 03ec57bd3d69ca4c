package com.draronor.arabmenphotosuit.vq1.fileUtil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * Moves the media store rows of a renamed folder to the new path. Observers of the media store
 * are told on the given handler's thread.
 */
public class MediaStoreHelper {
    private final ContentResolver resolver;
    private final Handler handler;

    public MediaStoreHelper(Context context, Handler handler) {
        this.resolver = context.getApplicationContext().getContentResolver();
        this.handler = handler;
    }

    /**
     * Rewrites _data of every row under the folder from so it lies under to. Returns the number of
     * rows changed. Runs on the calling thread.
     */
    int renameFolder(String from, String to) {
        final Uri uri = MediaStore.Files.getContentUri("external");
        int changed = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{from + "/%"}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !path.startsWith(from + "/")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, to + path.substring(from.length()));
                changed += resolver.update(uri, values, MediaStore.Files.FileColumns._ID + " = ?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            cursor.close();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                resolver.notifyChange(uri, null);
            }
        });
        return changed;
    }
}
