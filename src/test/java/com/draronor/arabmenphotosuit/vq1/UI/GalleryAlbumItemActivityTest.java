/*
 * Opens GalleryAlbumItemActivity on the Alpha album, the first entry in Global.ALBUM_LIST_NEW
 * after the fetch, with a 3-column grid preference. The tests drive it through the Phone helpers:
 * taps, toolbar and popup menus, selection in the grid, and dialogs. Assertions read the shared
 * Global.IMAGE_LIST, which the screen reorders, renames, shrinks and empties, and they check the
 * files under MediaFixture.ext directly. KeepingStore swaps in a media provider whose delete
 * leaves the file's path present, to cover a failed move into the private vault.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mediastore.MediaStoreProvider;

/** The Alpha album's screen (a1, a2, a3 and the video v1, by name) and what it does to its media. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumItemActivityTest {

    private GalleryAlbumItemActivity album;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // The stored preference text must be the exact string the setting uses; with it the grid
        // shows 3 columns in portrait.
        Phone.pref("gridColumn", "3 in portrait(5 in landscape)");
        // Both fetches have to run before the intent is built, because the bucket id is read from
        // the first album they produce.
        AppUtil.fetchAllData(Phone.app);
        AppUtil.fetchAlbum(Phone.app);
        // Position 0, the name Alpha and the bucket id must all describe the same album, the first
        // one in ALBUM_LIST_NEW.
        Intent intent = new Intent(Phone.app, GalleryAlbumItemActivity.class)
                .putExtra(Global.INT_albumPosition, 0)
                .putExtra(Global.INT_albumName, "Alpha")
                .putExtra(Global.INT_bucketId, Global.ALBUM_LIST_NEW.get(0).getMediaBucketId());
        // visible() attaches the window, so the grid is laid out and its items can take taps.
        album = Robolectric.buildActivity(GalleryAlbumItemActivity.class, intent).setup().visible().get();
        grid = Phone.grid(album, R.id.gvAlbumItem, 4);
    }

    /**
     * Resolves a file in the Alpha folder; an empty name gives the folder itself, which the last
     * test lists.
     */
    private File alpha(String name) {
        return new File(MediaFixture.ext, "Alpha/" + name);
    }

    @Test
    public void columnsTapsSortAndSlideshow() throws Exception {
        assertEquals(3, grid.getNumColumns());
        // Tapping an image opens the in-app viewer at the tapped position.
        Phone.tap(grid, 1);
        Intent viewer = Phone.next();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(Global.INT_position, -1));
        Phone.tap(grid, 3);
        assertEquals("video/*", Phone.next().getType());
        Phone.pref("PlayVideoImd", "0");
        Phone.tap(grid, 3);
        assertEquals(3, Phone.next().getIntExtra(Global.INT_position, -1));

        shadowOf(album).clickMenuItem(R.id.icon_menu);
        // On this screen the toolbar popup hides its duplicate-photo row.
        assertEquals(View.GONE, shadowOf(Phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.duplicate_photo).getVisibility());
        Phone.popupRow("Sort");
        Phone.popupRow("Name desc (Z-A)");
        // Sorting by name descending reorders the shared list in place to v1,a3,a2,a1.
        assertEquals("v1,a3,a2,a1", MediaFixture.names(Global.IMAGE_LIST));

        shadowOf(album).clickMenuItem(R.id.menu_slide_show);
        Intent slides = Phone.next();
        assertEquals(ImageSlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(0, slides.getIntExtra(Global.INT_position, -1));
    }

    @Test
    public void selectionByMenuEditThenTapActsOnThePickedItem() throws Exception {
        // Edit mode turns a tap into a selection instead of opening the viewer.
        shadowOf(album).clickMenuItem(R.id.menu_edit);
        Phone.tap(grid, 1);
        assertEquals(1, grid.getCheckedItemCount());

        Phone.more(grid, R.id.Detail);
        // Details for a single selected item show its file name and its pixel width, which is 4
        // for a2.png.
        assertEquals("a2.png", Phone.text(Phone.dialog(), R.id.txtTitle));
        assertEquals("4", Phone.text(Phone.dialog(), R.id.txtWidth));
        Phone.more(grid, R.id.SetAs);
        // Set As starts a chooser wrapping ACTION_ATTACH_DATA. The wrapped intent carries a
        // content URI from the app's FileProvider authority and a read grant, so the receiving app
        // can open the file.
        Intent chooser = Phone.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, chooser.getAction());
        assertTrue(chooser.getData().getPath().endsWith("a2.png"));
        assertEquals("com.draronor.arabmenphotosuit.vq1.provider", chooser.getData().getAuthority());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Phone.more(grid, R.id.Edit_item);
        assertEquals(alpha("a2.png").getAbsolutePath(), Phone.next().getStringExtra(Constants.INT_imgPath));
        Phone.more(grid, R.id.Rename);
        // The rename dialog is prefilled without the extension. Confirming "trip" keeps .png and
        // updates the list entry in place at index 1.
        assertEquals("a2", Phone.text(Phone.dialog(), R.id.txtRename));
        ((EditText) Phone.dialog().findViewById(R.id.txtRename)).setText("trip");
        Phone.dialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertTrue(alpha("trip.png").exists());
        assertEquals(alpha("trip.png").getAbsolutePath(), Global.IMAGE_LIST.get(1).getMediaPath());

        // Select All checks all 4 items. With more than one item selected, the Detail row is
        // hidden, and a second Select All clears the selection.
        assertEquals("Select All", Phone.more(grid, R.id.select_all).findItem(R.id.select_all).getTitle());
        assertEquals(4, grid.getCheckedItemCount());
        Menu all = Phone.more(grid, 0);
        assertFalse(all.findItem(R.id.Detail).isVisible());
        Phone.more(grid, R.id.select_all);
        assertEquals(0, grid.getCheckedItemCount());

        // One image and one video are picked. Sharing builds its intent asynchronously, so the
        // test waits until an activity start is queued.
        grid.setItemChecked(0, true);
        grid.setItemChecked(3, true);
        Phone.action(grid, R.id.menu_share);
        Phone.until(() -> shadowOf(Phone.app).peekNextStartedActivity() != null);
        Intent share = Phone.next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Multiple items go out as ACTION_SEND_MULTIPLE with one stream per selected item.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void copyMovePrivateAndDeleteOfTheSelection() throws Exception {
        grid.setItemChecked(0, true);
        // Copy leaves the list unchanged and puts a copy of a1.jpg in Beta.
        Phone.more(grid, R.id.copy_item);
        Phone.target("Beta");
        Phone.toast("Copy successful");
        assertTrue(new File(MediaFixture.ext, "Beta/a1.jpg").exists());

        grid.setItemChecked(1, true);
        Phone.more(grid, R.id.copy_item);
        // "Trip" is not an existing album, so the copy lands in a new Trip folder under
        // AppUtil.createGalleryDirectory().
        Phone.target("Trip");
        Phone.toast("Copy successful");
        assertTrue(new File(AppUtil.createGalleryDirectory(), "Trip/a2.png").exists());

        grid.setItemChecked(2, true);
        // Moving a3 to Gamma removes it from this album's list (4 → 3) and from the Alpha folder.
        Phone.more(grid, R.id.Move_item);
        Phone.target("Gamma");
        Phone.toast("Move successful");
        assertEquals(3, Global.IMAGE_LIST.size());
        assertTrue(new File(MediaFixture.ext, "Gamma/a3.jpg").exists());
        assertFalse(alpha("a3.jpg").exists());

        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.Move_item);
        // Moving a1 into its own album leaves the list at 3 and the file in place, still with
        // content.
        Phone.target("Alpha");
        Phone.toast("Move successful");
        assertEquals(3, Global.IMAGE_LIST.size());
        assertTrue(alpha("a1.jpg").length() > 0);

        grid.setItemChecked(0, true);
        // Adding to private takes a1 out of the list (3 → 2) and out of its public path. The
        // private copy's new path is stored in DBHelper and still lies in the Alpha folder.
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        assertEquals(2, Global.IMAGE_LIST.size());
        assertFalse(alpha("a1.jpg").exists());
        String hidden = new DBHelper(album).getPrivateData().get(0).getMediaNewPath();
        assertTrue(new File(hidden).exists());
        assertEquals(new File(MediaFixture.ext, "Alpha"), new File(hidden).getParentFile());

        grid.setItemChecked(0, true);
        grid.setItemChecked(1, true);
        // Deleting the last two items empties the album, so the screen finishes after the success
        // toast.
        Phone.action(grid, R.id.menu_delete);
        Phone.toast("Delete successful");
        assertTrue(album.isFinishing());
        assertFalse(alpha("a2.png").exists());
        assertFalse(alpha("v1.mp4").exists());
    }

    /** The store the phone has, where a1's delete leaves it in place (as for a file the app may not delete). */
    public static class KeepingStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int rows = super.delete(uri, selection, selectionArgs);
            new File(MediaFixture.ext, "Alpha/a1.jpg/kept").mkdirs();
            return rows;
        }
    }

    @Test
    public void privateOfAnItemWhoseDeleteFailsLeavesItPublicOnly() throws Exception {
        // Registers KeepingStore under the "media" authority for this test only, replacing the
        // fixture's store.
        Robolectric.setupContentProvider(KeepingStore.class, "media");
        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        // The toast still reads "Added to private", but a1 stays in the list, no private row is
        // stored (getPrivateData returns null), and Alpha still holds 4 entries.
        assertEquals("a1,a2,a3,v1", MediaFixture.names(Global.IMAGE_LIST));
        assertEquals(null, new DBHelper(album).getPrivateData());
        assertEquals(4, alpha("").list().length);
    }
}
