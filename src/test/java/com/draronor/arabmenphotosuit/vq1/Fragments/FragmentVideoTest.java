/*
 * Runs the Videos screen through one scenario that depends on prepared files and faked durations.
 * The loop copies Phone.video into further fixture paths and registers a 5000 ms duration in
 * Robolectric's metadata shadow for each, so the cells can show lengths. A tap either plays the
 * video or opens the viewer, depending on the PlayVideoImd setting. In edit mode the checked
 * videos feed rename, share, copy, move, add to private and delete, and each step works on the
 * files and list that the step before left behind.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.Phone;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The drawer's Videos: Alpha/v1.mp4 (65 s), Beta/v2.mp4 and Gamma/v3.mp4 (5 s), Gamma/v4.mp4 (no length). */
@RunWith(RobolectricTestRunner.class)
public class FragmentVideoTest {

    @Test
    public void videosShowTheirLengthPlayAndTheSelectionActsOnThePickedVideo() throws Exception {
        Phone.setUp();
        // Beta/clip and Beta/v3 get no copy because they only come into being later, by rename and
        // by move. Their durations are registered ahead of time, keyed by file URI, so the
        // metadata is already there when the files appear.
        for (String name : new String[]{"Beta/v2", "Gamma/v3", "Beta/clip", "Beta/v3", "Gamma/v4"}) {
            File video = new File(MediaFixture.ext, name + ".mp4");
            if (!name.matches("Beta/(clip|v3)")) Files.copy(Phone.video.toPath(), video.toPath());
            // Gamma/v4 is left without a duration, so its cell must show an empty length.
            if (!name.endsWith("v4")) ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Phone.app, Uri.fromFile(video)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        MainActivity1 main = Phone.main(R.id.nav_videos);
        GridView grid = Phone.grid(main, R.id.gvVideo, 4);
        // Cell 3 is v4, which has no duration and so gets an empty label.
        assertEquals("", Phone.text(grid.getChildAt(3), R.id.txtvideoduration));
        View v1Cell = grid.getChildAt(0);
        // 65 s becomes minutes and zero-padded seconds: 65 / 60 = 1 and 65 % 60 = 5, giving
        // "1:05".
        assertEquals("1:05", Phone.text(v1Cell, R.id.txtvideoduration));
        assertEquals(View.VISIBLE, v1Cell.findViewById(R.id.txtvideoduration).getVisibility());
        assertEquals(View.VISIBLE, v1Cell.findViewById(R.id.imgVideo).getVisibility());

        Phone.tap(grid, 1);
        assertEquals("video/*", Phone.next().getType());
        // With PlayVideoImd at "0", the same tap opens the in-app viewer at position 1 instead.
        Phone.pref("PlayVideoImd", "0");
        Phone.tap(grid, 1);
        assertEquals(1, Phone.next().getIntExtra(Global.INT_position, -1));

        shadowOf(main).clickMenuItem(R.id.menu_edit);
        // Checks v2; the two taps on 0 cancel each other, so v2 alone is checked.
        Phone.tap(grid, 1);
        Phone.tap(grid, 0);
        Phone.tap(grid, 0);
        Phone.more(grid, R.id.Detail);
        assertEquals("v2.mp4", Phone.text(Phone.dialog(), R.id.txtTitle));
        // The details for a video hide the width row.
        assertEquals(View.GONE, Phone.dialog().findViewById(R.id.rlWidth).getVisibility());
        // Renames v2 to clip, which keeps its .mp4 and stays in Beta.
        Phone.more(grid, R.id.Rename);
        ((EditText) Phone.dialog().findViewById(R.id.txtRename)).setText("clip");
        Phone.dialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertTrue(new File(MediaFixture.ext, "Beta/clip.mp4").exists());

        // Only the renamed clip is still checked, so exactly one stream is shared.
        Phone.action(grid, R.id.menu_share);
        Phone.until(() -> shadowOf(Phone.app).peekNextStartedActivity() != null);
        assertEquals(1, Phone.next().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.copy_item);
        Phone.target("Clips");
        Phone.toast("Copy successful");
        // The new album Clips is created under AppUtil.createGalleryDirectory(), not under the
        // external root where the fixture albums live. Position 0 is v1.
        assertTrue(new File(AppUtil.createGalleryDirectory(), "Clips/v1.mp4").exists());
        // Position 2 is v3 in Gamma. After the move its list entry carries the Beta path.
        grid.setItemChecked(2, true);
        Phone.more(grid, R.id.Move_item);
        Phone.target("Beta");
        Phone.toast("Move successful");
        assertTrue(new File(MediaFixture.ext, "Beta/v3.mp4").exists());
        assertFalse(new File(MediaFixture.ext, "Gamma/v3.mp4").exists());
        assertEquals(new File(MediaFixture.ext, "Beta/v3.mp4").getPath(), Global.IMAGE_LIST.get(2).getMediaPath());

        // Position 1 is clip. Hiding it removes the file and writes exactly one private database
        // row.
        grid.setItemChecked(1, true);
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        assertFalse(new File(MediaFixture.ext, "Beta/clip.mp4").exists());
        assertEquals(1, new DBHelper(main).getPrivateData().size());
        // Position 0 is v1, and deleting it must remove the Phone.video file itself.
        grid.setItemChecked(0, true);
        Phone.action(grid, R.id.menu_delete);
        Phone.toast("Delete successful");
        assertFalse(Phone.video.exists());
    }
}
