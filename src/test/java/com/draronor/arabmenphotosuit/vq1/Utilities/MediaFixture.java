package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import mediastore.MediaStoreProvider;

/**
 * Media on external storage for the tests, seen through the media-store stand-in. Global keeps the
 * external directory of the first test that loaded it, so the database path is pointed at this
 * test's storage again.
 */
public class MediaFixture {

    public static File ext;

    /** Three albums: Alpha (3, newest March), Beta (1, May), Gamma (2, February), all in 2020. */
    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ext = Environment.getExternalStorageDirectory();
        Global.EXTERNAL_DIRECTORY = ext.getAbsolutePath() + "/PhotoGallery";
        Global.DATABASE_PATH = Global.EXTERNAL_DIRECTORY + "/";
        Global.IMAGE_LIST.clear();
        Global.PRIVATE_IMAGE_LIST.clear();
        write("Beta/b1.jpg", 4, 15, 32);
        write("Alpha/a1.jpg", 2, 15, 96);
        write("Alpha/a2.png", 2, 10, 4);
        write("Alpha/a3.jpg", 1, 20, 48);
        write("Gamma/g1.jpg", 1, 10, 16);
        write("Gamma/g2.jpg", 0, 10, 64);
    }

    /** A real image (JPEG, or PNG by name) of px*px, taken on day/month (0-based) of 2020. */
    public static File write(String path, int month, int day, int px) throws Exception {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40 * month, 200, day));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(new GregorianCalendar(2020, month, day, 12, 0).getTimeInMillis());
        return file;
    }

    /** File names (without extension) of the media, in list order. */
    public static String names(Iterable<? extends com.draronor.arabmenphotosuit.vq1.Models.CustomMedia> list) {
        StringBuilder sb = new StringBuilder();
        for (com.draronor.arabmenphotosuit.vq1.Models.CustomMedia m : list) {
            String name = new File(m.getMediaPath()).getName();
            sb.append(sb.length() == 0 ? "" : ",").append(name.substring(0, name.indexOf('.')));
        }
        return sb.toString();
    }
}
