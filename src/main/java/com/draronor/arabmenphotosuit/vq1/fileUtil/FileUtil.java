package com.draronor.arabmenphotosuit.vq1.fileUtil;

import android.content.Context;

import java.io.File;

/**
 * Folder operations on the file system; the media store is updated separately (FBRenameThread).
 */
public class FileUtil {
    /**
     * Renames the folder from to to. It fails (false) when from is not a folder, when to already
     * exists, or when the file system refuses.
     */
    public static boolean renameFolder(File from, File to, Context context) {
        if (!from.isDirectory() || to.exists()) {
            return false;
        }
        return from.renameTo(to);
    }
}
