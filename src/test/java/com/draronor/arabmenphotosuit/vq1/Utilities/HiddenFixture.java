package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * MediaFixture's pictures for tests outside this package, some of them hidden as the albums'
 * "Add to private" hides them: copied to a random name beside the original, the original deleted
 * and a row added to the hide table.
 */
public class HiddenFixture {

    /** Sets up the media, hides the given files (paths under external storage, e.g. "Alpha/a1.jpg"). */
    public static void hide(Context context, String... paths) throws Exception {
        // a vault load cut short elsewhere may have left the list null
        Global.PRIVATE_IMAGE_LIST = new java.util.ArrayList<>();
        MediaFixture.setUp();
        // FileProvider keeps the storage root of the first test that shared a file
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        AppUtil.fetchAllData(context);
        DBHelper dbHelper = new DBHelper(context);
        for (String path : paths) {
            for (CustomMedia m : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                if (m.getMediaPath().equals(file(path).getAbsolutePath())) {
                    File to = new File(file(path).getParent() + File.separator + new RandomStringGenerator(30).nextString());
                    AppUtil.copyFileToOther(m.getMediaPath(), to.getAbsolutePath());
                    AppUtil.deleteFile(context, m);
                    dbHelper.addToPrivate(m, to.getAbsolutePath());
                }
            }
        }
        dbHelper.close();
    }

    /** A file under external storage. */
    public static File file(String path) {
        return new File(MediaFixture.ext, path);
    }
}
