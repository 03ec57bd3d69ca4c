/*
 * Tests the month grid behind the drawer's Moment entry. It has four cells, newest month first:
 * May, March, February, January. A tap opens MomentItemActivity for that month's items, keyed by
 * the month label. A sort chosen there still holds for the next month opened. The popup on each
 * cell can hide, delete or describe a whole month. The last test swaps in DefaultMomentFragment,
 * whose list puts a header row before each month's media, and checks that a touched row opens the
 * matching entry of Global.IMAGE_LIST.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.MomentItemActivity;
import com.draronor.arabmenphotosuit.vq1.UI.Phone;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The moments (May 1, March 3, February 2, January 1, all 2020) as the drawer's Moment entry shows them. */
@RunWith(RobolectricTestRunner.class)
public class MomentFragment1Test {

    private MainActivity1 main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        main = Phone.main(R.id.nav_moment);
        // Cells run May, March, February, January, so index 1 is March.
        grid = Phone.grid(main, R.id.gvTimeLineItem, 4);
    }

    @Test
    public void momentCellsAndATapOpenTheMonth() throws Exception {
        View march = grid.getChildAt(1);
        assertEquals("March 2020", Phone.text(march, R.id.txtAlbum));
        assertEquals("(3)", Phone.text(march, R.id.txtCount));
        Phone.until(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.imgCover)).getDrawable() != null);

        Phone.tap(grid, 1);
        Intent intent = Phone.next();
        // The month label itself is the extra that the item activity receives.
        assertEquals("March 2020", intent.getStringExtra(Global.TIMESTAMP));
        MomentItemActivity moment = Robolectric.buildActivity(MomentItemActivity.class, intent).setup().visible().get();
        Phone.grid(moment, R.id.gvMomentItem, 3);
        // March holds a1, a2 and v1 in the default order.
        assertEquals("a1,a2,v1", MediaFixture.names(Global.IMAGE_LIST));

        // sorted Z-A, March starts with its video; February then opens nothing untapped and lists its own
        shadowOf(moment).clickMenuItem(R.id.icon_menu);
        Phone.popupRow("Sort");
        Phone.popupRow("Name desc (Z-A)");
        // This grid is still the month grid on the main screen, so index 2 is February.
        Phone.tap(grid, 2);
        MomentItemActivity february = Robolectric.buildActivity(MomentItemActivity.class, Phone.next()).setup().visible().get();
        assertEquals(null, Phone.next());
        Phone.grid(february, R.id.gvMomentItem, 2);
        // February comes out Z-A as well, g1 before a3, so the sort chosen in March carries over.
        assertEquals("g1,a3", MediaFixture.names(Global.IMAGE_LIST));
    }

    @Test
    public void quickActionsMoveAMonthToPrivateDeleteAnotherAndShowDetail() throws Exception {
        Phone.tap(grid, 1); // March visited first
        Phone.grid(Robolectric.buildActivity(MomentItemActivity.class, Phone.next()).setup().get(), R.id.gvMomentItem, 3);
        // Cell 3 is January, which holds only g2; hiding it leaves three months and one private
        // row.
        grid.getChildAt(3).findViewById(R.id.imgMore).performClick();
        Phone.popupRow("Add to private");
        Phone.toast("Added to private");
        grid = Phone.grid(main, R.id.gvTimeLineItem, 3);
        assertFalse(new File(MediaFixture.ext, "Gamma/g2.jpg").exists());
        assertEquals(1, new DBHelper(main).getPrivateData().size());

        // Cell 0 is May, holding only b1, so the warning counts one file.
        grid.getChildAt(0).findViewById(R.id.imgMore).performClick();
        Phone.popupRow("Delete");
        assertEquals("Are you sure to delete 1 files?", Phone.text(Phone.dialog(), R.id.txtWarning));
        Phone.dialog().findViewById(R.id.txtDialogConfirm).performClick();
        Phone.toast("Delete successful");
        grid = Phone.grid(main, R.id.gvTimeLineItem, 2);
        assertFalse(new File(MediaFixture.ext, "Beta/b1.jpg").exists());

        // March now heads the grid; its details count its 3 items and give a size whose unit ends
        // in B.
        grid.getChildAt(0).findViewById(R.id.imgMore).performClick();
        Phone.popupRow("Detail");
        assertEquals("March 2020", Phone.text(Phone.dialog(), R.id.txtTitle));
        assertEquals("3", Phone.text(Phone.dialog(), R.id.txtCount));
        assertTrue(Phone.text(Phone.dialog(), R.id.txtSize).endsWith("B"));
    }

    @Test
    public void theTimelineFragmentShowsTheMonthsAndOpensTheMediaUnderEach() throws Exception {
        // Replaces the frame's fragment with the timeline so it can be tested on the same
        // activity.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new DefaultMomentFragment()).commitNow();
        RecyclerView timeline = main.findViewById(R.id.rvMTimeLine);
        Phone.until(() -> timeline.getAdapter() != null && timeline.getChildCount() > 0);
        // One header for each of the 4 months plus the 7 media rows gives 11 adapter items.
        assertEquals(4 + 7, timeline.getAdapter().getItemCount());
        assertEquals("May 2020", Phone.text(timeline.getChildAt(0), R.id.txtHeader));
        // rows: May, b1, March, a1, a2, v1, February, a3, g1, January, g2
        for (int row : new int[]{3, 10}) {
            // Scrolls and lets layout run first, because findViewHolderForAdapterPosition returns
            // null for a row that is not laid out.
            timeline.scrollToPosition(row);
            Phone.idle();
            Phone.touch(timeline.findViewHolderForAdapterPosition(row).itemView);
            int position = Phone.next().getIntExtra(Global.INT_position, -1);
            // Row 3 is a1 and row 10 is g2. The extra is checked as an index into IMAGE_LIST, not
            // as the adapter row number.
            assertEquals(row == 3 ? "a1" : "g2", MediaFixture.names(Global.IMAGE_LIST.subList(position, position + 1)));
        }
    }
}
