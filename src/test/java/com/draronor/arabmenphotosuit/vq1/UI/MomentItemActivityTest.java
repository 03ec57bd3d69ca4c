/*
 * Drives the month screen end to end: Phone.setUp builds the media fixture and resets the app's
 * static state, the app loads its data into the Global lists, and MomentItemActivity opens for
 * "March 2020". The month's background read is captured and run on a separate thread, so the test
 * can check that the shared grid list changes only on the UI thread. The grid, the menus, the
 * sorting and each selection action then run in one fixed order, and each step relies on the list
 * that the step before it left.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MomentItemActivityTest {

    @Test
    public void marchShowsItsMediaAndEveryActionWorksOnTheSelection() throws Exception {
        Phone.setUp();
        // Overrides the 2-column default from Phone.setUp, so the portrait grid later shows 4
        // columns.
        Phone.pref("gridColumn", "4 in portrait(6 in landscape)");
        AppUtil.fetchAllData(Phone.app);
        AppUtil.fetchAlbum(Phone.app);
        // Fills the grid's shared list with every loaded item, so a change made on the worker
        // thread would show as a different size in the check after the join.
        Global.IMAGE_LIST.addAll(Global.CUSTOM_MEDIA_ARRAY_LIST);
        Intent intent = new Intent(Phone.app, MomentItemActivity.class).putExtra(Global.TIMESTAMP, "March 2020");
        ArrayList<Runnable> load = new ArrayList<>();
        // Collects the tasks instead of running them, so the month read can run on a real second
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        MomentItemActivity moment = Robolectric.buildActivity(MomentItemActivity.class, intent).setup().visible().get();
        // Restores the normal executor, so later tasks (share, move, delete) are not collected
        // into load.
        ShadowPausedAsyncTask.reset();
        Thread worker = new Thread(load.get(0));
        worker.start();
        worker.join();
        // the grid's list changes on the UI thread only, once the month is read
        assertEquals(Global.CUSTOM_MEDIA_ARRAY_LIST.size(), Global.IMAGE_LIST.size());
        // Three cells: a1, a2 and the fixture video v1, all dated March 2020.
        GridView grid = Phone.grid(moment, R.id.gvMomentItem, 3);
        assertNull(Phone.next()); // nothing opens before a tap
        assertEquals(4, grid.getNumColumns());
        assertEquals("a1,a2,v1", MediaFixture.names(Global.IMAGE_LIST));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.txtvideoduration).getVisibility());
        // Only the video cell shows a duration; its 65000 ms of fixture metadata reads as 1:05.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.txtvideoduration).getVisibility());
        assertEquals("1:05", Phone.text(grid.getChildAt(2), R.id.txtvideoduration));
        shadowOf(moment).clickMenuItem(R.id.menu_setting);
        assertEquals(ActivitySetting.class.getName(), Phone.next().getComponent().getClassName());
        // Cell 2 is v1, so the tap starts a video viewer.
        Phone.tap(grid, 2);
        assertEquals("video/*", Phone.next().getType());

        shadowOf(moment).clickMenuItem(R.id.icon_menu);
        assertEquals(View.GONE, shadowOf(Phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.duplicate_photo).getVisibility());
        Phone.popupRow("Sort");
        // After sorting Z-A the video moves to cell 0 and takes its duration label with it.
        Phone.popupRow("Name desc (Z-A)");
        assertEquals("v1,a2,a1", MediaFixture.names(Global.IMAGE_LIST));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.txtvideoduration).getVisibility());

        // Edit mode makes the next tap start a selection, so tapping cell 2 selects a1.
        shadowOf(moment).clickMenuItem(R.id.menu_edit);
        Phone.tap(grid, 2);
        Phone.more(grid, R.id.Edit_item);
        assertTrue(Phone.next().getStringExtra(Constants.INT_imgPath).endsWith("Alpha/a1.jpg"));
        Phone.action(grid, R.id.menu_share);
        // The share intent starts only after background work, so the test waits until some
        // activity has started.
        Phone.until(() -> shadowOf(Phone.app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, Phone.next().getAction());

        // Checks a1, still at cell 2, again for the move.
        grid.setItemChecked(2, true);
        Phone.more(grid, R.id.Move_item);
        Phone.target("Trip");
        Phone.toast("Move successful");
        assertTrue(new File(AppUtil.createGalleryDirectory(), "Trip/a1.jpg").exists());
        assertFalse(new File(MediaFixture.ext, "Alpha/a1.jpg").exists());
        assertFalse(MediaFixture.names(Global.CUSTOM_MEDIA_ARRAY_LIST).contains("a1")); // the month opened again

        // After the move the month holds v1 and a2, so cell 1 is a2.
        grid.setItemChecked(1, true);
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        assertEquals(1, Global.IMAGE_LIST.size());
        assertFalse(new File(MediaFixture.ext, "Alpha/a2.png").exists());
        assertEquals(1, new DBHelper(moment).getPrivateData().size());

        // v1 is the last item; deleting it empties the month, so the activity finishes.
        grid.setItemChecked(0, true);
        Phone.action(grid, R.id.menu_delete);
        Phone.toast("Delete successful");
        assertTrue(moment.isFinishing());
        assertFalse(Phone.video.exists());
    }
}
