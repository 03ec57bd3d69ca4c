/*
 * Tests the album grid that MainActivity1 shows when it first opens. Its cells, with one count per
 * album, open an album through an ad rotation in which no ad fills. The popup's quick actions
 * hide, delete or describe a whole album. setUp keeps the ActivityController so that a test can
 * later run the activity through stop and restart and make it reload its albums after files change
 * elsewhere. The three cells are Alpha, Beta and Gamma in that order.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.GalleryAlbumItemActivity;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.Phone;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumFragmentTest {

    /**
     * Kept so a test can drive MainActivity1 through a restart after changes made in another
     * activity.
     */
    private ActivityController<MainActivity1> controller;
    private MainActivity1 main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        controller = Robolectric.buildActivity(MainActivity1.class).setup().visible();
        main = controller.get();
        grid = Phone.grid(main, R.id.gvAlbumName, 3);
    }

    @Test
    public void albumCellsAndATapThroughEachAdOfTheRotationOpenTheAlbum() throws Exception {
        View alpha = grid.getChildAt(0);
        assertEquals("Alpha", Phone.text(alpha, R.id.txtAlbum));
        // Alpha holds a1, a2, a3 and v1; Beta holds only b1.
        assertEquals("(4)", Phone.text(alpha, R.id.txtCount));
        assertEquals("(1)", Phone.text(grid.getChildAt(1), R.id.txtCount));
        // The social icon is set at once, while the cover arrives later, so the cover is polled
        // for.
        assertTrue(((ImageView) alpha.findViewById(R.id.imgSocial)).getDrawable() != null);
        Phone.until(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.imgAlbum)).getDrawable() != null);

        // AdMob, Facebook and the house ad in turn; none fills, so each tap ends in the album
        Intent[] started = new Intent[1];
        // AdsConfig.amfbqct goes up by one for each tap and wraps at 3, reading 1, 2 and then 0.
        for (int ad = 0; ad < 3; ad++) {
            Phone.tap(grid, 0);
            // The started intent is written into a one-slot array because a lambda can only
            // capture effectively final locals.
            Phone.until(() -> (started[0] = Phone.next()) != null);
            assertEquals(GalleryAlbumItemActivity.class.getName(), started[0].getComponent().getClassName());
            assertEquals("Alpha", started[0].getStringExtra(Global.INT_albumName));
            assertEquals((ad + 1) % 3, AdsConfig.amfbqct);
        }
        // Opens the album from the intent of the last tap, as the app would.
        GalleryAlbumItemActivity album = Robolectric.buildActivity(GalleryAlbumItemActivity.class, started[0]).setup().visible().get();
        GridView items = Phone.grid(album, R.id.gvAlbumItem, 4);
        assertEquals("a1,a2,a3,v1", MediaFixture.names(Global.IMAGE_LIST));

        // a1 moved to Beta, then back on the album list
        shadowOf(album).clickMenuItem(R.id.menu_edit);
        Phone.tap(items, 0);
        Phone.more(items, R.id.Move_item);
        Phone.target("Beta");
        Phone.toast("Move successful");
        // The restart makes the album list reload: Alpha drops from 4 to 3, and Beta rises from 1
        // to 2.
        controller.pause().stop().restart().start().resume();
        Phone.until(() -> "(3)".equals(Phone.text(grid.getChildAt(0), R.id.txtCount)));
        assertEquals("(2)", Phone.text(grid.getChildAt(1), R.id.txtCount));
        // one start's banners: AdMob's and Facebook's after it
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
    }

    /**
     * Gamma (cell 2, holding g1 and g2) is hidden, Beta is then deleted, and Alpha is left for the
     * detail dialog.
     */
    @Test
    public void quickActionsMoveAnAlbumToPrivateDeleteAnotherAndShowDetail() throws Exception {
        File gamma = new File(MediaFixture.ext, "Gamma");
        grid.getChildAt(2).findViewById(R.id.imgMore).performClick();
        ArrayList<View> item = new ArrayList<>();
        shadowOf(Phone.app).getLatestPopupWindow().getContentView().findViewsWithText(item, "Add to private", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the popup row whose text is "Add to private".
        item.get(0).performClick();
        // the task is done, but the grid's list changes only on the UI thread
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (tasks.getTaskCount() != tasks.getCompletedTaskCount()) Thread.yield();
        // All background tasks have finished, yet the shared album list still has three entries
        // until the UI thread runs.
        assertEquals(3, Global.ALBUM_LIST_NEW.size());
        Phone.toast("Added to private");
        // Once the UI thread catches up, the grid is down to Alpha and Beta.
        grid = Phone.grid(main, R.id.gvAlbumName, 2);
        String[] hidden = gamma.list();
        Arrays.sort(hidden);
        // Both hidden files remain in Gamma under new 30-character names.
        assertEquals(2, hidden.length);
        assertEquals(30, hidden[0].length());
        ArrayList<String> rows = new ArrayList<>();
        for (CustomMediaPrivate row : new DBHelper(main).getPrivateData()) rows.add(new File(row.getMediaNewPath()).getName());
        // Both name lists are sorted so that only their contents are compared: each hidden file
        // must match one private row's new path.
        rows.sort(null);
        assertEquals(Arrays.asList(hidden), rows);

        // Cell 1 is now Beta, with its single file b1, hence "1 files" in the warning.
        grid.getChildAt(1).findViewById(R.id.imgMore).performClick();
        Phone.popupRow("Delete");
        View confirm = Phone.dialog();
        assertEquals("Are you sure to delete 1 files?", Phone.text(confirm, R.id.txtWarning));
        confirm.findViewById(R.id.txtDialogConfirm).performClick();
        Phone.toast("Delete successful");
        grid = Phone.grid(main, R.id.gvAlbumName, 1);
        assertFalse(new File(MediaFixture.ext, "Beta/b1.jpg").exists());

        grid.getChildAt(0).findViewById(R.id.imgMore).performClick();
        Phone.popupRow("Detail");
        View detail = Phone.dialog();
        // Only Alpha is left; its details report the full count of 4 and its absolute folder path.
        assertEquals("Alpha", Phone.text(detail, R.id.txtTitle));
        assertEquals("4", Phone.text(detail, R.id.txtCount));
        assertEquals(new File(MediaFixture.ext, "Alpha").getAbsolutePath(), Phone.text(detail, R.id.txtPath));
    }
}
