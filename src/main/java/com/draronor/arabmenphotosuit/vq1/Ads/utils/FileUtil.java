package com.draronor.arabmenphotosuit.vq1.Ads.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The cached copy of the house-ad server's answer. */
public class FileUtil {

    /** home_ads.json in the app's folder on external storage, or in its internal folder without one. */
    public static File getHomeAdFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), "home_ads.json");
    }

    /** Writes the text to the file, replacing what it held. */
    public static void saveFileToSdCard(File file, String content) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }
}
