/*
 * Runs one scenario on the Favourites screen. Four fixture items are marked favourite in the
 * database, and the grid must show exactly those. Tapping the video must start a video intent, and
 * tapping an image must open the viewer flagged as coming from favourites, where unfavouriting
 * shrinks both the shared list and the table. After a sort by title, the selection mode is run
 * through details, edit, share, copy, move, add-to-private and delete. Each action is checked
 * against files on disk, the shared list or the database. Later grid positions depend on what the
 * earlier steps left in the list.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.Phone;
import com.draronor.arabmenphotosuit.vq1.UI.ShowImageActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** The drawer's Favourites over the favourite table's a2, a3, g1 and v1. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFavouriteTest {

    @Test
    public void favouritesComeFromTheTableAndTheSelectionActsOnThem() throws Exception {
        Phone.setUp();
        ShadowMediaMetadataRetriever.reset(); // v1 has no duration
        MainActivity1 main = Phone.main(R.id.nav_album);
        DBHelper db = new DBHelper(main);
        // Picks the four favourites by name from all the loaded media.
        for (CustomMedia media : Global.CUSTOM_MEDIA_ARRAY_LIST) {
            if (MediaFixture.names(java.util.Collections.singleton(media)).matches("a2|a3|g1|v1")) db.addToFavorite(media);
        }
        Phone.drawer(main, R.id.nav_favourites);
        GridView grid = Phone.grid(main, R.id.gvFavourite, 4);
        assertEquals("a2,a3,g1,v1", MediaFixture.names(Global.IMAGE_LIST));

        // Position 3 of a2,a3,g1,v1 is the video v1.
        Phone.tap(grid, 3);
        assertEquals("video/*", Phone.next().getType());
        Phone.tap(grid, 0);
        Intent intent = Phone.next();
        assertEquals(1, intent.getIntExtra(Global.FROM_FAVOURITE, 0));
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        viewer.findViewById(R.id.llUnFavorite).performClick();
        // Unfavouriting removed a2 from the shared list, so the viewer now shows the next item,
        // a3.
        assertEquals("a3,g1,v1", MediaFixture.names(Global.IMAGE_LIST));
        assertEquals("a3.jpg", Phone.text(viewer.getWindow().getDecorView(), R.id.txtToolbarTitle));
        assertEquals(3, db.getFavoriteFile().size());
        viewer.finish();
        grid.invalidateViews();
        Phone.idle();
        // re-sorted by name before the selection starts
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        shadowOf(Phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.Sort).performClick();
        shadowOf(Phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.rbTitleasc).performClick();
        Phone.idle();

        shadowOf(main).clickMenuItem(R.id.menu_edit);
        // After the title sort the list is a3,g1,v1. Tapping 1 checks g1, and tapping 2 twice
        // leaves v1 unchecked, so only g1 is selected.
        Phone.tap(grid, 1);
        Phone.tap(grid, 2);
        Phone.tap(grid, 2); // checked, then unchecked again
        assertEquals(1, grid.getCheckedItemCount());
        Phone.more(grid, R.id.Detail);
        assertEquals("g1.jpg", Phone.text(Phone.dialog(), R.id.txtTitle));
        Phone.more(grid, R.id.Edit_item);
        assertTrue(Phone.next().getStringExtra(Constants.INT_imgPath).endsWith("Gamma/g1.jpg"));
        Phone.action(grid, R.id.menu_share);
        // The share intent is waited for rather than expected at once.
        Phone.until(() -> shadowOf(Phone.app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, Phone.next().getAction());

        grid.setItemChecked(1, true);
        Phone.more(grid, R.id.copy_item);
        Phone.target("Beta");
        Phone.toast("Copy successful");
        assertTrue(new File(MediaFixture.ext, "Beta/g1.jpg").exists());
        // Position 2 is v1, which moves to the gallery's Clips folder and leaves a3,g1 in the
        // list.
        grid.setItemChecked(2, true);
        Phone.more(grid, R.id.Move_item);
        Phone.target("Clips");
        Phone.toast("Move successful");
        assertTrue(new File(AppUtil.createGalleryDirectory(), "Clips/v1.mp4").exists());
        assertEquals("a3,g1", MediaFixture.names(Global.IMAGE_LIST));
        // Position 0 is a3. Its file leaves Alpha and one private row is added.
        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        assertFalse(new File(MediaFixture.ext, "Alpha/a3.jpg").exists());
        assertEquals(1, db.getPrivateData().size());
        // With a3 gone, position 0 is g1; deleting it empties the favourite table, which
        // getFavoriteFile reports as null.
        grid.setItemChecked(0, true);
        Phone.action(grid, R.id.menu_delete);
        Phone.toast("Delete successful");
        assertFalse(new File(MediaFixture.ext, "Gamma/g1.jpg").exists());
        assertEquals(null, db.getFavoriteFile());
    }
}
