/*
 * Static helpers for a gallery app that keep a set of shared lists in Global. fetchAllData loads
 * every image and video row from MediaStore into Global.CUSTOM_MEDIA_ARRAY_LIST, newest first.
 * fetchAlbum derives one album per bucket into Global.ALBUM_LIST_NEW from that list, and
 * fetchSection derives one section per month label into Global.SECTION_LIST. The detail dialogs
 * and the album and moment sorts also read that media list, so they depend on fetchAllData having
 * run first. Other helpers copy, delete and rename files while keeping MediaStore and DBHelper
 * records in step, open viewers and share sheets, place popups, and format sizes and durations.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.Models.ImageAlbum;
import com.draronor.arabmenphotosuit.vq1.Models.Section;
import com.draronor.arabmenphotosuit.vq1.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

/**
 * Holds no instance state; every member is static, so all callers see the same lists and copy
 * buffers.
 */
public class AppUtil {

    /**
     * Used only by copyFileToOther; the stream is stored here rather than in a local, so its catch
     * block closes whichever stream the current call opened.
     */
    private static FileInputStream fileInputStream;
    private static int bufferSize;
    private static byte[] buffer;
    /**
     * Upper bound on one read chunk: 1024 * 1024 = 1,048,576 bytes.
     */
    private static int maxBufferSize = 1024 * 1024;
    private static int bytesAvailable, bytesRead;

    /**
     * Builds the external storage root, then Pictures, then PhotoGallery, creating each level with
     * mkdir only when missing. Pictures has to exist before PhotoGallery's mkdir can succeed.
     * mkdir results are not checked, so the returned File may not exist if creation failed.
     */
    public static File createGalleryDirectory() {
        File pictureDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
        if (!pictureDir.exists()) {
            pictureDir.mkdir();
        }
        File galleryDir = new File(pictureDir, "PhotoGallery");
        if (!galleryDir.exists()) {
            galleryDir.mkdir();
        }
        return galleryDir;
    }

    /**
     * The stream, buffer and counters live in static fields shared by every call, so two copies
     * must not run at the same time. The chunk size comes from available() and is capped at
     * maxBufferSize. The loop ends when read returns 0 or -1. Any exception makes the method
     * return false, and so does a target that is the source itself (opening it would empty it).
     */
    public static boolean copyFileToOther(String sourceFile, String copyPath) {
        DataOutputStream dos = null;
        try {
            File  src = new File(sourceFile);
            // getCanonicalFile resolves "." and ".." segments and symbolic links, so "/x/./a.jpg"
            // and "/x/a.jpg" count as the same file. This check has to come before
            // FileOutputStream is opened.
            if (src.getCanonicalFile().equals(new File(copyPath).getCanonicalFile())) return false;
            dos = new DataOutputStream(new FileOutputStream(new File(copyPath)));
            fileInputStream = new FileInputStream(src);
            bytesAvailable = fileInputStream.available();
            // The first chunk size is whatever the stream reports as available, capped at 1 MiB.
            // For a 300 KB file, one 300 KB buffer is allocated.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // Each pass writes exactly bytesRead bytes, so a short final read never writes stale
            // buffer bytes.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (dos != null) dos.close();
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }


    /**
     * Needs Global.CUSTOM_MEDIA_ARRAY_LIST already filled by fetchAllData. Each new album takes
     * its id, parent, path, type and time from the first media of that bucket in the list, which
     * is the newest because of fetchAllData's ordering. The item count comes from a fresh
     * MediaStore query rather than from the in-memory list.
     */
    public static void fetchAlbum(Context context) {

            // Only two narrow columns are requested, because the cursor is used solely for its row
            // count.
            String[] projection = new String[]{MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.BUCKET_ID};

            Uri queryUri = MediaStore.Files.getContentUri("external");
            // Cleared before rebuilding, so repeated calls replace the album list instead of
            // appending to it.
            Global.ALBUM_LIST_NEW.clear();

            // Bucket ids already handled. With media in buckets A, A, B, only the first A and the
            // first B produce albums.
            HashSet<String> albumSet = new HashSet<>();

            for (CustomMedia customMedia : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                if (albumSet.contains(customMedia.getMediaBucketId())) {
                    continue;
                }

                try {
                    // count all images and videos of this bucket
                    Cursor mediaStoreCursor = context.getContentResolver().query(queryUri, projection, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " + MediaStore.Files.FileColumns.BUCKET_ID + "=?", new String[]{String.valueOf(customMedia.getMediaBucketId())}, null);

                    Global.ALBUM_LIST_NEW.add(new ImageAlbum(
                            customMedia.getMediaBucketId(),
                            customMedia.getMediaParent(),
                            customMedia.getMediaPath(),
                            mediaStoreCursor.getCount(),
                           customMedia.getMediaType(),
                            customMedia.getMediaTakenMilli()));

                    mediaStoreCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The id is recorded even when the query threw, so a bucket that failed is skipped
                // for the rest of this pass and does not produce an album.
                albumSet.add(customMedia.getMediaBucketId());
            }
            // Albums end up in case-insensitive order of their bucket name's last path segment.
            Collections.sort(Global.ALBUM_LIST_NEW, new AlbumNameComparator());
        }

    /**
     * Compares only the part after the last '/', because File.getName strips any leading
     * directories. A plain name such as "Camera" is compared as it is.
     */
    static class AlbumNameComparator implements Comparator<ImageAlbum> {
        @Override
        public int compare(ImageAlbum lhs, ImageAlbum rhs) {
            File folder1 = new File(lhs.getMediaBucketName());
            File folder2 = new File(rhs.getMediaBucketName());
            return folder1.getName().compareToIgnoreCase(folder2.getName());
        }
    }

    /**
     * Rebuilds Global.CUSTOM_MEDIA_ARRAY_LIST, so calling this twice gives no duplicates. Rows
     * arrive newest first by DATE_TAKEN, and that order is what fetchSection depends on.
     */
    public static void fetchAllData(Context context) {
        // DATE_TAKEN is read twice per row: once as raw milliseconds for time sorting, and once
        // formatted into the month label that sections are grouped by.
        String[] mProjection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DATE_TAKEN, MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};

        Uri mImageUri = MediaStore.Files.getContentUri("external");

        // The selection keeps rows whose MEDIA_TYPE is image or video, so other files indexed by
        // MediaStore are left out.
        Cursor cursor = context.getContentResolver().query(
                mImageUri,
                mProjection, // Which columns to return
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                // media type
                null,
                MediaStore.Files.FileColumns.DATE_TAKEN + " DESC"       // Ordering
        );
        String url;
        // Cleared only after the query has returned, so a query that throws leaves the previous
        // list intact.
        Global.CUSTOM_MEDIA_ARRAY_LIST.clear();
        while (cursor.moveToNext()) {
            url = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File imgFile = new File(url);
            imgFile.exists();
            Global.CUSTOM_MEDIA_ARRAY_LIST.add(
                    new CustomMedia(
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN)),
                            DateFormat.format("MMMM yyyy", new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN)))).toString(),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                    ));
        }
        // Closes the cursor after the last row; the list built above holds plain values, not
        // references into the cursor.
        cursor.close();
    }

    /**
     * Groups consecutive media with the same month label into one Section, using the first item of
     * each run as its cover and time. The list must not be empty, since get(0) runs first. For
     * labels X, X, Y the sections are X with count 2 and Y with count 1.
     */
    public static void fetchSection(Context mContext) {
        String previousTimestamp = Global.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaTakenTime();
        String coverUrl = Global.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaPath();
        long mediaTakenMilli = Global.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaTakenMilli();

        int itemCount = 0;
        Global.SECTION_LIST.clear();
        // At i = 0 the item matches the seeded label, so the count starts at 1 without a special
        // case.
        for (int i = 0; i < Global.CUSTOM_MEDIA_ARRAY_LIST.size(); i++) {
            if (Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime().equalsIgnoreCase(previousTimestamp)) {
                itemCount++;
            } else {
                // Reached when the label changes: the finished run is stored, then the current
                // item starts the next run with a count of 1.
                Global.SECTION_LIST.add(new Section(previousTimestamp, coverUrl, itemCount, mediaTakenMilli));
                previousTimestamp = Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime();
                coverUrl = Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaPath();
                mediaTakenMilli = Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenMilli();
                itemCount = 1;
            }
        }
        // The last run never meets a label change inside the loop, so it is added here.
        Global.SECTION_LIST.add(new Section(previousTimestamp, coverUrl, itemCount, mediaTakenMilli));
    }

    /**
     * Returns false without touching MediaStore when the file is already missing. Otherwise the
     * MediaStore row matching the media id is deleted first.
     */
    public static boolean deleteFile(Context mContext, CustomMedia customMedia) {
        boolean isDeleteSuccess = false;
        File photo = new File(customMedia.getMediaPath());

        if (photo.exists()) {
            mContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=" + customMedia.getMediaId(), null);

            // If the file is gone once the row has been removed, that counts as success. Only a
            // file that is still present is deleted directly, and its delete result becomes the
            // return value.
            if (photo.exists()) {
                isDeleteSuccess = photo.delete();
            } else {
                isDeleteSuccess = true;
            }
        }
        return isDeleteSuccess;
    }

    /**
     * Works on the media's new path, not its original path. Success is judged by whether the file
     * still exists afterwards, not by what delete returned. No MediaStore row or database record
     * is changed here.
     */
    public static boolean deletePrivateFile(Context mContext, CustomMediaPrivate customMedia) {
        boolean isDeleteSuccess = false;
        File photo = new File(customMedia.getMediaNewPath());
        if (photo.exists()) {
            photo.delete();
            if (!photo.exists())
                isDeleteSuccess = true;
        }
        return isDeleteSuccess;
    }

    /**
     * newName is a bare file name placed in the same parent directory. Returns null if the source
     * is missing, the target already exists or the rename fails. The MediaStore DATA column is
     * updated so later queries return the new path. Toast.makeText needs a thread with a Looper,
     * so call this from the UI thread. A favourite row of the media takes the new path too.
     */
    public static String renameFile(Context mContext, CustomMedia customMedia, String newName) {
        // A null result means nothing changed. A non-null result is the new absolute path,
        // returned only after the rename, the MediaStore update and the favourite update have all
        // run.
        String renamedPath = null;
        File oldPath = new File(customMedia.getMediaPath());
        // The parent is joined with File.separator; a newName that contains a separator would
        // place the file in a subdirectory.
        File filePath = new File(oldPath.getParent() + File.separator + newName);
        if (oldPath.exists() && !filePath.exists()) {
            // Both the renameTo result and the target's existence must hold before any record is
            // updated, so a failed rename leaves MediaStore and the database untouched.
            if (oldPath.renameTo(filePath) && filePath.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath.getAbsolutePath());
                // Selecting by _ID means exactly the row for this media is updated, whatever its
                // old path was.
                mContext.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, MediaStore.MediaColumns._ID + "=" + customMedia.getMediaId(), null);
                renamedPath = filePath.getAbsolutePath();
                // The helper is closed right after its single call, so no database connection
                // outlives this method.
                DBHelper helper = new DBHelper(mContext);
                helper.renameFavoriteFile(customMedia.getMediaId(), renamedPath);
                helper.close();
                Toast.makeText(mContext,"Rename successfully",Toast.LENGTH_SHORT).show();

            }
        }


        return renamedPath;
    }


    /**
     * This method moves no file itself; DBHelper.renamePrivateFile is the only receiver of the new
     * path. The target directory is the parent of getMediaPath, but only the absence of a file at
     * the target is checked. Any exception from the helper is printed and gives null.
     */
    public static String renamePrivateFile(Context mContext, CustomMediaPrivate customMedia, String newName) {
        String renamedPath = null;

        DBHelper helper;
        File oldPath = new File(customMedia.getMediaPath());
        File filePath = new File(oldPath.getParent() + File.separator + newName);

        if (!filePath.exists()) {
            try {

            helper = new DBHelper(mContext);
            helper.renamePrivateFile(customMedia.getMediaId(),filePath.getAbsolutePath());
            helper.close();
            renamedPath = filePath.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return renamedPath;
    }

    /**
     * The scan runs asynchronously and this returns at once; the listener below ignores the
     * result, so callers are never told when the scan finishes.
     */
    public static void refreshMediaStore(Context mContext, File file) {
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, new ScanCompletedListener());
    }

    static class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Multiplies by the screen density. At density 2.0, 16 dp becomes 32 px.
     */
    public static float DPtoPX(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * The inverse of DPtoPX: at density 3.0, 48 px becomes 16 dp.
     */
    public static float PXtoDP(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns {x, y} for a popup. x always aligns the popup's right edge with the display's right
     * edge. y puts it just below the anchor, or just above the anchor when the space below is
     * smaller than the popup's height.
     */
    @SuppressLint("WrongConstant")
    public static int[] getViewCoordinates(View anchorView, View popUpView) {
        int[] coordinates = new int[2];
        int[] location = new int[2];
        // The anchor's top-left position in screen coordinates; location[1] is its top edge.
        anchorView.getLocationOnScreen(location);
        int heightAnchorView = anchorView.getHeight();
        int displayWidth = ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int displayHeight = ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Measuring with UNSPECIFIED on both axes gives the popup's natural size, even before it
        // has been laid out.
        popUpView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int heightViewPopup = popUpView.getMeasuredHeight();
        int widthViewPopup = popUpView.getMeasuredWidth();
        boolean up = false;
        // Example: display height 1920, anchor top 1700, anchor height 100 and popup height 300
        // leave 120 px below, which is less than 300. The popup therefore goes above, at y = 1700
        // - 300 = 1400.
        if (displayHeight - location[1] - heightAnchorView < heightViewPopup)
            up = true;
        if (up) {
            coordinates[0] = displayWidth - widthViewPopup;
            coordinates[1] = location[1] - heightViewPopup;
        } else {
            coordinates[0] = displayWidth - widthViewPopup;
            coordinates[1] = location[1] + heightAnchorView;
        }
        return coordinates;
    }

    /**
     * The pattern yields year, month, day, an underscore, then hour on the 12-hour clock, minutes
     * and seconds, with each field zero-padded. The default locale decides the digits.
     */
    public static String getTimeNow() {
        return new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date());
    }

    /**
     * mkdirs also creates any missing parent directories. The executable bit is set only when the
     * directory did not exist before this call.
     */
    public static void createDirectory(String mdirectory) {
        File dir = new File(mdirectory);

        if (!dir.exists()) {
            dir.mkdirs();
            dir.setExecutable(true);
        }
    }



    /**
     * Ascending by capture time in milliseconds. Both branches give the same order; the KITKAT
     * branch uses Long.compare and the other boxes the value.
     */
    static class TimeAscComparator implements Comparator<CustomMedia> {
        public int compare(CustomMedia lhs, CustomMedia rhs) {
            @SuppressLint({"NewApi", "LocalSuppress"})
            final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                    lhs.getMediaTakenMilli(), rhs.getMediaTakenMilli()) : Long.valueOf(lhs.getMediaTakenMilli())
                    .compareTo(rhs.getMediaTakenMilli());

            return result;
        }
    }

    /**
     * Compares file names only, ignoring directories and case, so "IMG_2.jpg" in one folder and
     * "img_2.jpg" in another compare equal.
     */
    static class NameAscComparator implements Comparator<CustomMedia> {
        public int compare(CustomMedia lhs, CustomMedia rhs) {
            File folder1 = new File(lhs.getMediaPath());
            File folder2 = new File(rhs.getMediaPath());

            return folder1.getName().compareToIgnoreCase(folder2.getName());
        }
    }

    /**
     * Reads each file's length from disk on every comparison. A missing file has length 0 and
     * sorts first.
     */
    static class SizeAscComparator implements Comparator<CustomMedia> {
        public int compare(CustomMedia lhs, CustomMedia rhs) {
            File file1 = new File(lhs.getMediaPath());
            File file2 = new File(rhs.getMediaPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Long.compare(file1.length(), file2.length());
            } else {
                return Long.valueOf(file1.length()).compareTo(file2.length());
            }
        }
    }

    /**
     * The same name comparison as NameAscComparator with the operands swapped, giving Z-to-A
     * order.
     */
    static class NameDescComparator implements Comparator<CustomMedia> {
        public int compare(CustomMedia lhs, CustomMedia rhs) {
            File folder1 = new File(lhs.getMediaPath());
            File folder2 = new File(rhs.getMediaPath());

            return folder2.getName().compareToIgnoreCase(folder1.getName());
        }
    }

    /**
     * Largest first, with file lengths read from disk on every comparison; missing files have
     * length 0 and sort last.
     */
    static class SizeDescComparator implements Comparator<CustomMedia> {
        public int compare(CustomMedia lhs, CustomMedia rhs) {
            File file1 = new File(lhs.getMediaPath());
            File file2 = new File(rhs.getMediaPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Long.compare(file2.length(), file1.length());
            } else {
                return Long.valueOf(file2.length()).compareTo(file1.length());
            }
        }
    }

    /**
     * Zero and negative sizes return "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the unit as floor(log base 1024 of size). For 1536 bytes, log10(1536) /
        // log10(1024) is about 1.06, which becomes 1, so the unit is KB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Divides by 1024 to the chosen power and prints at most two decimals: 1536 / 1024 = 1.5
        // gives "1.5 KB", and 500 gives "500 B".
        return new DecimalFormat("###0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Opens the video in any app that handles ACTION_VIEW with a video MIME type. Any failure,
     * including no matching app, is printed and swallowed.
     */
    @SuppressLint("WrongConstant")
    public static void videoIntent(final Context mcontext, String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(path);
                Intent video = new Intent(Intent.ACTION_VIEW);
                video.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must equal the provider authority declared in the manifest;
                // otherwise getUriForFile throws and the catch below swallows it.
                Uri contentUri = FileProvider.getUriForFile(mcontext, "com.draronor.arabmenphotosuit.vq1.provider", file);
                video.setDataAndType(contentUri, "video/*");
                mcontext.startActivity(video);
            } else {

                File file = new File(path);
                Intent video = new Intent(Intent.ACTION_VIEW);
                video.setDataAndType(Uri.fromFile(file), "video/*");
                mcontext.startActivity(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * itemList is a raw ArrayList handed to putParcelableArrayListExtra, so its elements must be
     * Parcelable, such as Uris. A null list does nothing.
     */
    @SuppressLint("WrongConstant")
    public static void shareMultipleFile(Context mcon, ArrayList itemList) {

        if (itemList != null) {

            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, itemList);

            // NEW_TASK lets this start from a context that is not an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcon.startActivity(share);
        }
    }

    /**
     * Shows a dialog with the album's name, total size, item count and folder. The size is summed
     * from the file lengths of in-memory media in the same bucket, while the count comes from the
     * album object itself, so the two can reflect different moments. Any exception is printed and
     * no dialog appears.
     */
    public static void getAlbumDetail(Context mContext, final ImageAlbum album) {
        try {
            String folderSize;
            long size = 0;


            for (CustomMedia customMedia : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                if (customMedia.getMediaBucketId().equals(album.getMediaBucketId())) {
                    File file = new File(customMedia.getMediaPath());
                    size = size + file.length();
                }
            }

            // Example: three files of 1 MB each sum to 3,145,728 bytes, shown as "3 MB".
            folderSize = AppUtil.getFileSize(size);

            // Built from the Context passed in; showing a Dialog needs a window, so that context
            // has to be an Activity.
            final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_for_album_detail);
            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(album.getMediaBucketName());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(folderSize);
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(album.getCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getMediaPath()).getParent());

            // Dismissal goes through DialogDismiss.dismissWithCheck rather than calling dismiss
            // directly.
            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogDismiss.dismissWithCheck(dialog);
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

      /**
       * The moment version of getAlbumDetail. It sums sizes of media whose month label equals the
       * section's title exactly, uses the section's own count, and shows the folder of the
       * section's cover. When a month spans several folders, only the cover's folder is shown.
       */
      public static void getMomentDetail(Context mContext, final Section section) {
        try {
            long size = 0;
            String folderSize;
            // equals is case-sensitive here, which is safe because both strings come from the same
            // "MMMM yyyy" formatting in fetchAllData.
            for (CustomMedia customMedia : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                if (customMedia.getMediaTakenTime().equals(section.getTimestamp())) {
                    File file = new File(customMedia.getMediaPath());
                    size = size + file.length();
                }
            }

            folderSize = AppUtil.getFileSize(size);

            // Reuses the album detail layout, so the title field holds the month label and the
            // path field holds the cover's directory.
            final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_for_album_detail);
            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(section.getTimestamp());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(folderSize);
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(section.getItemCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(section.getCover()).getParent());
            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogDismiss.dismissWithCheck(dialog);
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts Global.IMAGE_LIST in place by file name. An order other than the two constants,
     * including null, leaves the list unchanged.
     */
    public static void sortByName(SortOrder order) {
        // to sort according to image name :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.IMAGE_LIST, new NameAscComparator()); //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.IMAGE_LIST, new NameDescComparator()); //descending order
        }
    }


    /**
     * Sorts Global.IMAGE_LIST in place by on-disk length, reading file sizes during the sort.
     */
    public static void sortBySize(SortOrder order) {
        // to sort according to image size :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.IMAGE_LIST, new SizeAscComparator()); //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.IMAGE_LIST, new SizeDescComparator()); //descending order
        }
    }

    /**
     * The descending branch uses an inline comparator equal to TimeAscComparator with the operands
     * swapped.
     */
    public static void sortByTime(SortOrder order) {
        // to sort according to image time :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.IMAGE_LIST, new TimeAscComparator()); //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.IMAGE_LIST, new Comparator<CustomMedia>() {
                public int compare(CustomMedia lhs, CustomMedia rhs) {
                    @SuppressLint({"LocalSuppress", "NewApi"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            rhs.getMediaTakenMilli(), lhs.getMediaTakenMilli()) : Long.valueOf(rhs.getMediaTakenMilli())
                            .compareTo(lhs.getMediaTakenMilli());
                    return result;
                }
            });
        }
    }

    public enum MediaType {
        VIDEO, IMAGE, VIDEO_IMAGE;
    }

    public enum SortOrder {
        ASCENDING, DESCENDING;
    }


    /**
     * Reads the "sortType" preference once per branch and applies the first label that matches,
     * ignoring case. The labels must match stored values exactly apart from case; "Time desc(Z-A)"
     * has no space before its parenthesis. An unmatched value leaves Global.IMAGE_LIST as it was.
     */
    public static void sortImageList(Context context) {

        if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Time asc (A-Z)")) {
            AppUtil.sortByTime(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Time desc(Z-A)")) {
            AppUtil.sortByTime(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Name asc (A-Z)")) {
            AppUtil.sortByName(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Name desc (Z-A)")) {
            AppUtil.sortByName(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Size asc (A-Z)")) {
            AppUtil.sortBySize(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "sortType")).equalsIgnoreCase("Size desc (Z-A)")) {
            AppUtil.sortBySize(AppUtil.SortOrder.DESCENDING);

        }
    }

    /**
     * Sorts albums by the last path segment of their bucket name, ignoring case. The ascending
     * comparator behaves the same as AlbumNameComparator.
     */
    public static void AlbumsortByName(SortOrder order) {
        // to sort according to image name :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>() {
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                    File folder1 = new File(lhs.getMediaBucketName());
                    File folder2 = new File(rhs.getMediaBucketName());

                    return folder1.getName().compareToIgnoreCase(folder2.getName());
                }
            });  //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>() {
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                    File folder1 = new File(lhs.getMediaBucketName());
                    File folder2 = new File(rhs.getMediaBucketName());

                    return folder2.getName().compareToIgnoreCase(folder1.getName());
                }
            });  //descending order
        }
    }

    /**
     * Returns the media of one bucket in CUSTOM_MEDIA_ARRAY_LIST order, which is newest first
     * after fetchAllData. An unknown id gives an empty list, never null.
     */
    public static final ArrayList<CustomMedia> fetchlist(String bucketId) {

        ArrayList<CustomMedia> list = new ArrayList();

        for (CustomMedia m : Global.CUSTOM_MEDIA_ARRAY_LIST) {
            if (!m.getMediaBucketId().equals(bucketId)) {
                continue;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * Orders albums by the number of in-memory media in each bucket, not by the album's stored
     * count. Each comparison scans the whole media list twice, so sorting A albums over N media
     * costs about A·log A·N steps.
     */
    public static void AlbumsortBySize(SortOrder order) {
        // to sort according to album item count :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {

                    // Example: a bucket with 3 items against one with 5 returns a negative value,
                    // so the 3-item album comes first.
                    ArrayList<CustomMedia> lhsMedia=fetchlist(lhs.getMediaBucketId());
                    ArrayList<CustomMedia> rhsMedia=fetchlist(rhs.getMediaBucketId());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(lhsMedia.size(),rhsMedia.size());
                    } else {
                        return Long.valueOf(lhsMedia.size()).compareTo((long) rhsMedia.size());
                    }
                }
            });  //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>()
            {     //descending order
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                    ArrayList<CustomMedia> lhsMedia=fetchlist(lhs.getMediaBucketId());
                    ArrayList<CustomMedia> rhsMedia=fetchlist(rhs.getMediaBucketId());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(rhsMedia.size(),lhsMedia.size());
                    } else {
                        return Long.valueOf(rhsMedia.size()).compareTo((long) lhsMedia.size());
                    }
                }
            });
        }
    }

    /**
     * Compares the taken time stored on each album, which fetchAlbum copied from the bucket's
     * newest media, so buckets are ordered by their latest item.
     */
    public static void AlbumsortByTime(SortOrder order) {
        // to sort according to time taken :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>() {     //ascending order
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            lhs.getMediaTakenMilli(), rhs.getMediaTakenMilli()) : Long.valueOf(lhs.getMediaTakenMilli())
                            .compareTo(rhs.getMediaTakenMilli());
                    return result;
                }
            });
        }  else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.ALBUM_LIST_NEW, new Comparator<ImageAlbum>() {    //descending order
                @Override
                public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                    @SuppressLint({"LocalSuppress", "NewApi"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            rhs.getMediaTakenMilli(), lhs.getMediaTakenMilli()) : Long.valueOf(rhs.getMediaTakenMilli())
                            .compareTo(lhs.getMediaTakenMilli());
                    return result;
                }
            });
        }
    }

    /**
     * The album counterpart of sortImageList, keyed by "albumsortType" and using the same six
     * labels. A value that matches none leaves Global.ALBUM_LIST_NEW unchanged.
     */
    public static void AlbumsortImageList(Context context) {

        if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Time asc (A-Z)")) {
            AppUtil.AlbumsortByTime(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Time desc(Z-A)")) {
            AppUtil.AlbumsortByTime(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Name asc (A-Z)")) {
            AppUtil.AlbumsortByName(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Name desc (Z-A)")) {
            AppUtil.AlbumsortByName(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Size asc (A-Z)")) {
            AppUtil.AlbumsortBySize(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "albumsortType")).equalsIgnoreCase("Size desc (Z-A)")) {
            AppUtil.AlbumsortBySize(AppUtil.SortOrder.DESCENDING);

        }
    }


    /**
     * Sorts sections alphabetically by their label text, not by calendar order. A label contains
     * no '/', so File.getName returns it unchanged.
     */
    public static void MomentsortByName(SortOrder order) {
        // to sort according to moment title :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>() {
                @Override
                public int compare(Section lhs, Section rhs) {
                    File folder1 = new File(lhs.getTimestamp());
                    File folder2 = new File(rhs.getTimestamp());

                    return folder1.getName().compareToIgnoreCase(folder2.getName());
                }
            });  //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>() {
                @Override
                public int compare(Section lhs, Section rhs) {
                    File folder1 = new File(lhs.getTimestamp());
                    File folder2 = new File(rhs.getTimestamp());

                    return folder2.getName().compareToIgnoreCase(folder1.getName());
                }
            });  //descending order
        }
    }

    /**
     * Matches the month label with case-sensitive equals.
     */
    public static final ArrayList<CustomMedia> fetchmomentlist(String label) {

        ArrayList<CustomMedia> list = new ArrayList();

        for (CustomMedia m : Global.CUSTOM_MEDIA_ARRAY_LIST) {
            if (!m.getMediaTakenTime().equals(label)) {
                continue;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * Counts come from fetchmomentlist on every comparison, not from the section's stored count.
     * Each comparison scans the whole media list twice.
     */
    public static void MomentsortBySize(SortOrder order) {
        // to sort according to moment item count :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(Section lhs, Section rhs) {

                    ArrayList<CustomMedia> lhsMedia=fetchmomentlist(lhs.getTimestamp());
                    ArrayList<CustomMedia> rhsMedia=fetchmomentlist(rhs.getTimestamp());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(lhsMedia.size(),rhsMedia.size());
                    } else {
                        return Long.valueOf(lhsMedia.size()).compareTo((long) rhsMedia.size());
                    }
                }
            });  //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>()
            {     //descending order
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(Section lhs, Section rhs) {
                    ArrayList<CustomMedia> lhsMedia=fetchmomentlist(lhs.getTimestamp());
                    ArrayList<CustomMedia> rhsMedia=fetchmomentlist(rhs.getTimestamp());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(rhsMedia.size(),lhsMedia.size());
                    } else {
                        return Long.valueOf(rhsMedia.size()).compareTo((long) lhsMedia.size());
                    }
                }
            });
        }
    }

    /**
     * Each comparison looks up the media for both labels and compares the first item's time, so
     * every section label must still have at least one matching media; an empty lookup makes
     * get(0) throw.
     */
    public static void MomentsortByTime(SortOrder order) {
        // to sort according to time taken :-
        if (order == SortOrder.ASCENDING) {   //ascending order
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>() {
                @Override
                public int compare(Section section1, Section section2) {
                    // A month's first media is its newest, whose time fetchSection gave the section.
                    CustomMedia lhs = fetchmomentlist(section1.getTimestamp()).get(0);
                    CustomMedia rhs = fetchmomentlist(section2.getTimestamp()).get(0);
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            lhs.getMediaTakenMilli(), rhs.getMediaTakenMilli()) : Long.valueOf(lhs.getMediaTakenMilli())
                            .compareTo(rhs.getMediaTakenMilli());
                    return result;
                }
            });
        }  else if (order == SortOrder.DESCENDING) {
            // Same lookup as the ascending branch, with the comparison reversed so the latest
            // month comes first.
            Collections.sort(Global.SECTION_LIST, new Comparator<Section>() {     //descending order
                @Override
                public int compare(Section section1, Section section2) {
                    CustomMedia lhs = fetchmomentlist(section1.getTimestamp()).get(0);
                    CustomMedia rhs = fetchmomentlist(section2.getTimestamp()).get(0);
                    @SuppressLint({"LocalSuppress", "NewApi"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            rhs.getMediaTakenMilli(), lhs.getMediaTakenMilli()) : Long.valueOf(rhs.getMediaTakenMilli())
                            .compareTo(lhs.getMediaTakenMilli());
                    return result;
                }
            });
        }
    }

    /**
     * Two preferences drive this: the sort field ("Time", "Title" or "Size") and the order. Any
     * order value other than "Ascending", including a missing one, sorts descending. Both keys
     * begin with a space, so they must be stored with that exact spelling. An unmatched field
     * leaves Global.SECTION_LIST unchanged.
     */
    public static void MomentsortImageList(Context context) {

        if ((SharedPreferences.getSharedPrefData(context, " momentsortType")).equalsIgnoreCase("Time")) {
            if ((SharedPreferences.getSharedPrefData(context, " momentsortOrder")).equalsIgnoreCase("Ascending"))
            {AppUtil.MomentsortByTime(AppUtil.SortOrder.ASCENDING);}
            else
            {AppUtil.MomentsortByTime(AppUtil.SortOrder.DESCENDING);}
        } else if ((SharedPreferences.getSharedPrefData(context, " momentsortType")).equalsIgnoreCase("Title")) {

            if ((SharedPreferences.getSharedPrefData(context, " momentsortOrder")).equalsIgnoreCase("Ascending"))
            {AppUtil.MomentsortByName(AppUtil.SortOrder.ASCENDING);}
            else
            {AppUtil.MomentsortByName(AppUtil.SortOrder.DESCENDING);}
        } else if ((SharedPreferences.getSharedPrefData(context, " momentsortType")).equalsIgnoreCase("Size")) {

            if ((SharedPreferences.getSharedPrefData(context, " momentsortOrder")).equalsIgnoreCase("Ascending"))
            {AppUtil.MomentsortBySize(AppUtil.SortOrder.ASCENDING);}
            else
            {AppUtil.MomentsortBySize(AppUtil.SortOrder.DESCENDING);}
        }
    }


    /**
     * The private-list counterpart of sortImageList, keyed by "privatesortType" and using the same
     * six labels. It calls the private sorts directly because they are static members of this
     * class.
     */
    public static void PrivatesortImageList(Context context) {

        if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Time asc (A-Z)")) {
            privatesortByTime(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Time desc(Z-A)")) {
            privatesortByTime(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Name asc (A-Z)")) {
            privatesortByName(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Name desc (Z-A)")) {
            privatesortByName(AppUtil.SortOrder.DESCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Size asc (A-Z)")) {
            privatesortBySize(AppUtil.SortOrder.ASCENDING);
        } else if ((SharedPreferences.getSharedPrefData(context, "privatesortType")).equalsIgnoreCase("Size desc (Z-A)")) {
            privatesortBySize(AppUtil.SortOrder.DESCENDING);

        }
    }

    /**
     * Name order uses getMediaPath, while the size sorts and deletePrivateFile use
     * getMediaNewPath.
     */
    public static void privatesortByName(SortOrder order) {
        // to sort according to image name :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {
                    File folder1 = new File(lhs.getMediaPath());
                    File folder2 = new File(rhs.getMediaPath());

                    return folder1.getName().compareToIgnoreCase(folder2.getName());
                }
            });
            //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {
                    File folder1 = new File(lhs.getMediaPath());
                    File folder2 = new File(rhs.getMediaPath());

                    return folder2.getName().compareToIgnoreCase(folder1.getName());
                }
            });  //descending order
        }
    }

    /**
     * Sizes are read from the file at getMediaNewPath on every comparison; a missing file counts
     * as 0 bytes.
     */
    public static void privatesortBySize(SortOrder order) {
        // to sort according to image size :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {

                    File file1 = new File(lhs.getMediaNewPath());
                    File file2 = new File(rhs.getMediaNewPath());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(file1.length(), file2.length());
                    } else {
                        return Long.valueOf(file1.length()).compareTo(file2.length());
                    }
                }
            });  //ascending order
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {     //descending order
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {
                    File file1 = new File(lhs.getMediaNewPath());
                    File file2 = new File(rhs.getMediaNewPath());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(file2.length(), file1.length());
                    } else {
                        return Long.valueOf(file2.length()).compareTo(file1.length());
                    }
                }
            });
        }
    }

    /**
     * Orders private media by the stored taken-time milliseconds, with no disk access.
     */
    public static void privatesortByTime(SortOrder order) {
        // to sort according to time taken :-
        if (order == SortOrder.ASCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {     //ascending order
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {
                    @SuppressLint({"NewApi", "LocalSuppress"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            lhs.getMediaTakenMilli(), rhs.getMediaTakenMilli()) : Long.valueOf(lhs.getMediaTakenMilli())
                            .compareTo(rhs.getMediaTakenMilli());
                    return result;
                }
            });
        }  else if (order == SortOrder.DESCENDING) {
            Collections.sort(Global.PRIVATE_IMAGE_LIST, new Comparator<CustomMediaPrivate>() {     //descending order
                @Override
                public int compare(CustomMediaPrivate lhs, CustomMediaPrivate rhs) {

                    @SuppressLint({"LocalSuppress", "NewApi"})
                    final int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(
                            rhs.getMediaTakenMilli(), lhs.getMediaTakenMilli()) : Long.valueOf(rhs.getMediaTakenMilli())
                            .compareTo(lhs.getMediaTakenMilli());
                    return result;
                }
            });
        }
    }

    /**
     * Formats a duration as minutes, a colon and two-digit seconds, with no leading zero on the
     * minutes and an always-empty hours prefix.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String hoursString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast applies to the remainder before the division, which stays within int range
        // because the remainder is below 3,600,000. Example: 125000 ms leaves 125000, and 125000 /
        // 60000 gives 2 minutes.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        // For 125000 ms, 125000 % 60000 = 5000, and 5000 / 1000 gives 5 seconds.
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Seconds below 10 get a leading zero, so 5 is shown as "05" and 125000 ms formats as
        // "2:05".
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = hoursString + minutes + ":" + secondsString;

        return finalTimerString;
    }
}
