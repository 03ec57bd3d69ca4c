/*
 * Stand-in for the duplicate photo finder of appnextg.junkphoto, an outside module that no registry
 * serves. It finds the photos of the media store whose files are identical, shows them in groups and
 * deletes the copies the user ticks. Its views are built in code.
 */
package appnextg.junkphoto.imagefinder;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists each group of identical photos (same size, then same MD5), every copy after the first
 * ticked. Delete removes the ticked files and their media-store rows, then searches again.
 */
public class DuplicateImageActivity extends AppCompatActivity {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private TextView txtStatus;
    private LinearLayout llGroups;
    private Button btnDelete;
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    /** A photo's media-store id and file. */
    static class Photo {
        final long id;
        final File file;

        Photo(long id, File file) {
            this.id = id;
            this.file = file;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        txtStatus = new TextView(this);
        root.addView(txtStatus);
        ScrollView scrollView = new ScrollView(this);
        llGroups = new LinearLayout(this);
        llGroups.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(llGroups);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        btnDelete = new Button(this);
        btnDelete.setText("Delete");
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Photo> checked = new ArrayList<>();
                for (CheckBox checkBox : checkBoxes)
                    if (checkBox.isChecked()) checked.add((Photo) checkBox.getTag());
                new Search().execute(checked.toArray(new Photo[0]));
            }
        });
        root.addView(btnDelete);
        setContentView(root);
        new Search().execute();
    }

    /**
     * Deletes the given photos, then looks for duplicates again and shows them.
     */
    @SuppressLint("StaticFieldLeak")
    class Search extends AsyncTask<Photo, Void, List<List<Photo>>> {
        int deleted;

        @Override
        protected void onPreExecute() {
            txtStatus.setText("Searching for duplicate photos…");
            btnDelete.setEnabled(false);
        }

        @Override
        protected List<List<Photo>> doInBackground(Photo... photos) {
            ContentResolver resolver = getContentResolver();
            for (Photo photo : photos) {
                if (photo.file.delete() || !photo.file.exists()) {
                    resolver.delete(ContentUris.withAppendedId(FILES_URI, photo.id), null, null);
                    deleted++;
                }
            }
            try {
                return findDuplicates(resolver);
            } catch (SecurityException e) {
                // No storage permission: nothing can be searched.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<List<Photo>> groups) {
            if (deleted > 0) Toast.makeText(DuplicateImageActivity.this, deleted + " photos deleted", Toast.LENGTH_SHORT).show();
            showGroups(groups);
        }
    }

    private void showGroups(List<List<Photo>> groups) {
        llGroups.removeAllViews();
        checkBoxes.clear();
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (List<Photo> group : groups) {
            TextView header = new TextView(this);
            header.setText(group.size() + " identical photos");
            llGroups.addView(header);
            for (int i = 0; i < group.size(); i++) {
                LinearLayout row = new LinearLayout(this);
                ImageView thumbnail = new ImageView(this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this).load(group.get(i).file).into(thumbnail);
                row.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
                TextView path = new TextView(this);
                path.setText(group.get(i).file.getAbsolutePath());
                row.addView(path, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                CheckBox checkBox = new CheckBox(this);
                checkBox.setTag(group.get(i));
                // The first photo of a group is kept; the copies after it are ticked for deletion.
                checkBox.setChecked(i > 0);
                checkBoxes.add(checkBox);
                row.addView(checkBox);
                llGroups.addView(row);
            }
        }
        txtStatus.setText(groups.isEmpty() ? "No duplicate photos found" : groups.size() + " groups of duplicate photos");
        btnDelete.setEnabled(!groups.isEmpty());
    }

    /**
     * Groups the media store's photos by file size, then the photos of a shared size by MD5,
     * keeping only the groups of two or more.
     */
    static List<List<Photo>> findDuplicates(ContentResolver resolver) {
        Map<Long, List<Photo>> bySize = new HashMap<>();
        Cursor cursor = resolver.query(FILES_URI,
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(1);
                if (data == null || !new File(data).isFile()) continue;
                File file = new File(data);
                if (!bySize.containsKey(file.length())) bySize.put(file.length(), new ArrayList<Photo>());
                bySize.get(file.length()).add(new Photo(cursor.getLong(0), file));
            }
            cursor.close();
        }
        List<List<Photo>> groups = new ArrayList<>();
        for (List<Photo> sameSize : bySize.values()) {
            if (sameSize.size() < 2) continue;
            Map<String, List<Photo>> byHash = new LinkedHashMap<>();
            for (Photo photo : sameSize) {
                String hash = md5(photo.file);
                if (hash == null) continue;
                if (!byHash.containsKey(hash)) byHash.put(hash, new ArrayList<Photo>());
                byHash.get(hash).add(photo);
            }
            for (List<Photo> same : byHash.values())
                if (same.size() > 1) groups.add(same);
        }
        return groups;
    }

    /** The file's MD5 in hex, or null if it cannot be read. */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
