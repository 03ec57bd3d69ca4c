/*
 * Drives the Photos screen through one long scenario in which each step builds on the files and
 * the Global.IMAGE_LIST left by the step before. A plain tap opens the viewer. After the edit menu
 * item is clicked, taps toggle checks and the overflow and action items act on what is checked:
 * detail, set as, edit, rename, select all, share, copy, move, add to private and delete. The
 * order matters because positions shift as items leave the list. After a2 is hidden, for example,
 * position 4 holds g2 rather than g1.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.Phone;
import com.draronor.arabmenphotosuit.vq1.UI.ShowImageActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The drawer's Photos: every picture (a1, a2, a3, b1, g1, g2 by name), no video. */
@RunWith(RobolectricTestRunner.class)
public class FragmentImageTest {

    @Test
    public void photosOpenInTheViewerAndTheSelectionActsOnThePickedPhoto() throws Exception {
        Phone.setUp();
        MainActivity1 main = Phone.main(R.id.nav_photos);
        // Asks for the photos grid at six cells, one per fixture picture.
        GridView grid = Phone.grid(main, R.id.gvImage, 6);
        assertEquals(2, grid.getNumColumns());
        // Gives the list order that every later position refers to: 0 a1, 1 a2, 2 a3, 3 b1, 4 g1,
        // 5 g2.
        assertEquals("a1,a2,a3,b1,g1,g2", MediaFixture.names(Global.IMAGE_LIST));
        Phone.tap(grid, 4);
        Intent viewer = Phone.next();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped index rather than a path; the -1 default makes a missing
        // extra fail the check.
        assertEquals(4, viewer.getIntExtra(Global.INT_position, -1));

        // From here on, taps check and uncheck cells instead of opening the viewer.
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        Phone.tap(grid, 2);
        Phone.tap(grid, 4);
        // Tapping 4 twice cancels itself, so only position 2 (a3) stays checked, and the detail
        // dialog must describe a3.jpg.
        Phone.tap(grid, 4); // checked, then unchecked again
        Phone.more(grid, R.id.Detail);
        assertEquals("a3.jpg", Phone.text(Phone.dialog(), R.id.txtTitle));
        assertEquals("48", Phone.text(Phone.dialog(), R.id.txtHeight));
        Phone.more(grid, R.id.SetAs);
        // Set-as arrives wrapped in a chooser, so the real intent is read out of EXTRA_INTENT.
        Intent setAs = Phone.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", setAs.getData().getScheme());
        // A content URI needs the read grant, or the receiving app could not open the file.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(setAs.getData().getPath().endsWith("a3.jpg"));
        Phone.more(grid, R.id.Edit_item);
        assertTrue(Phone.next().getStringExtra(Constants.INT_imgPath).endsWith("a3.jpg"));
        // The new name is typed without an extension; the .jpg is kept and the file stays in
        // Alpha.
        Phone.more(grid, R.id.Rename);
        ((EditText) Phone.dialog().findViewById(R.id.txtRename)).setText("a3x");
        Phone.dialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertTrue(new File(MediaFixture.ext, "Alpha/a3x.jpg").exists());

        Phone.more(grid, R.id.select_all);
        assertEquals(6, grid.getCheckedItemCount());
        Phone.action(grid, R.id.menu_share);
        // Sharing starts its activity only after some delay, so the test polls until one is
        // queued.
        Phone.until(() -> shadowOf(Phone.app).peekNextStartedActivity() != null);
        assertEquals(6, Phone.next().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Position 3 is b1; copying it to Gamma must leave a file there.
        grid.setItemChecked(3, true);
        Phone.more(grid, R.id.copy_item);
        Phone.target("Gamma");
        Phone.toast("Copy successful");
        assertTrue(new File(MediaFixture.ext, "Gamma/b1.jpg").exists());
        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.Move_item);
        Phone.target("Beta");
        Phone.toast("Move successful");
        assertTrue(new File(MediaFixture.ext, "Beta/a1.jpg").exists());
        assertFalse(new File(MediaFixture.ext, "Alpha/a1.jpg").exists());
        // After the move, list entry 0 carries the new path, so the list is updated in place and
        // its order is kept.
        assertEquals(new File(MediaFixture.ext, "Beta/a1.jpg").getPath(), Global.IMAGE_LIST.get(0).getMediaPath());
        grid.setItemChecked(0, true);
        Phone.more(grid, R.id.Move_item);
        // Moving into the album the file already sits in must still report success and must leave
        // the file with content, not delete or empty it.
        Phone.target("Beta"); // the album it is in
        Phone.toast("Move successful");
        assertTrue(new File(MediaFixture.ext, "Beta/a1.jpg").length() > 0);

        // Position 1 is a2 (a png in Alpha); hiding it removes it from both the list (6 to 5) and
        // the folder.
        grid.setItemChecked(1, true);
        Phone.more(grid, R.id.Add_to_private);
        Phone.toast("Added to private");
        assertEquals(5, Global.IMAGE_LIST.size());
        assertFalse(new File(MediaFixture.ext, "Alpha/a2.png").exists());
        // With a2 gone the order is a1, a3, b1, g1, g2, so position 4 is now g2.
        grid.setItemChecked(4, true);
        Phone.action(grid, R.id.menu_delete);
        Phone.toast("Delete successful");
        assertEquals(4, Global.IMAGE_LIST.size());
        assertFalse(new File(MediaFixture.ext, "Gamma/g2.jpg").exists());
    }
}
