/*
 * Tests the viewer for hidden pictures. Before each test three pictures are hidden with
 * HiddenFixture, and the viewer is opened the way the vault opens it: the vault is set up through
 * PrivateActivityTest, a grid item is tapped, and the started intent is used to build the viewer.
 * Global.PRIVATE_IMAGE_LIST backs the pager, in the order g2, b1, a1. The tests cover paging, bar
 * toggles, edit, delete, making pictures public (including a failed restore), and the toolbar
 * popup's slideshow, settings, rename, detail and set-as entries. AsyncTask work runs inline, and
 * the main looper is idled after actions that post results.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static com.draronor.arabmenphotosuit.vq1.Utilities.HiddenFixture.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.HiddenFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowPrivateImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Inline execution lets the background part of delete and make-public finish inside the
        // click; posted results still need the looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HiddenFixture.hide(app, "Alpha/a1.jpg", "Beta/b1.jpg", "Gamma/g2.jpg");
    }

    /** The viewer as a tap on the vault's grid opens it: items g2, b1, a1. */
    private ShowPrivateImageActivity open(int position) {
        GridView grid = PrivateActivityTest.openAfterSetUp().findViewById(R.id.gvPrivate);
        // Clicking with the grid's child view needs the vault grid laid out, which setup in
        // openAfterSetUp provides.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ShowPrivateImageActivity.class, intent).setup().get();
    }

    private static String title(ShowPrivateImageActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    @Test
    public void swipeEditDeleteAndMakePublic() throws Exception {
        ShowPrivateImageActivity activity = open(0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("g2.jpg", title(activity));
        pager.setCurrentItem(1, false);
        assertEquals("b1.jpg", title(activity));
        Phone.touch(pager);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llOperation).getVisibility());
        Phone.touch(pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOperation).getVisibility());
        // b1 is kept before the delete removes it from the list, so its hidden path can still be
        // checked afterwards.
        CustomMediaPrivate b1 = Global.PRIVATE_IMAGE_LIST.get(1);

        activity.findViewById(R.id.llEdit).performClick();
        // The editor receives the hidden copy's path, getMediaNewPath, not the original location.
        assertEquals(b1.getMediaNewPath(), shadowOf(app).getNextStartedActivity().getStringExtra(Constants.INT_imgPath));

        activity.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(b1.getMediaNewPath()).exists());
        // After the delete there are two database rows and two pages, and the pager now shows the
        // item that followed b1, a1.jpg.
        assertEquals(2, new DBHelper(app).getPrivateData().size());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("a1.jpg", title(activity));

        pager.setCurrentItem(0);
        // The item is captured before make-public removes it from the list.
        CustomMediaPrivate shown = Global.PRIVATE_IMAGE_LIST.get(pager.getCurrentItem());
        activity.findViewById(R.id.llPublic).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        assertEquals("a1.jpg", title(activity));
        // Making a picture public restores its original file, removes the hidden copy and deletes
        // its row, leaving one.
        assertTrue(new File(shown.getMediaPath()).isFile());
        assertFalse(new File(shown.getMediaNewPath()).exists());
        assertEquals(1, new DBHelper(app).getPrivateData().size());
        assertFalse(activity.isFinishing());

        // Making the last remaining picture public finishes the viewer because no page is left.
        activity.findViewById(R.id.llPublic).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedMakePublicKeepsTheItemAndTheViewer() {
        ShowPrivateImageActivity activity = open(1);
        // a folder where the picture was makes the copy back fail
        file("Beta/b1.jpg").mkdirs();
        activity.findViewById(R.id.llPublic).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // After the failed copy all three entries remain and the hidden copy is still a regular
        // file.
        assertEquals(3, Global.PRIVATE_IMAGE_LIST.size());
        assertTrue(new File(Global.PRIVATE_IMAGE_LIST.get(1).getMediaNewPath()).isFile());
    }

    /** Taps an item of the toolbar's popup. */
    private static void tap(ShowPrivateImageActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void popupSlideshowSettingsRenameDetailAndSetAs() {
        ShowPrivateImageActivity activity = open(1);
        CustomMediaPrivate b1 = Global.PRIVATE_IMAGE_LIST.get(1);
        tap(activity, R.id.slideshow);
        Intent slideshow = shadowOf(app).getNextStartedActivity();
        assertEquals(SlideShowPrivateImageActivity.class.getName(), slideshow.getComponent().getClassName());
        assertEquals(1, slideshow.getIntExtra(Global.INT_position, -1));
        tap(activity, R.id.Setting);
        assertEquals(ActivitySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(activity, R.id.Rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        assertEquals("b1", name.getText().toString());
        name.setText("trip");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // Rename changes the original path, getMediaPath, keeping the .jpg extension, and the
        // title follows it.
        assertEquals(file("Beta/trip.jpg").getAbsolutePath(), b1.getMediaPath());
        assertEquals("trip.jpg", title(activity));

        tap(activity, R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("trip.jpg", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // Details show the hidden copy's path, not the original.
        assertEquals(b1.getMediaNewPath(), ((TextView) detail.findViewById(R.id.txtPath)).getText().toString());
        assertEquals("32", ((TextView) detail.findViewById(R.id.txtHeight)).getText().toString());

        tap(activity, R.id.SetAs);
        Intent setAs = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set-as shares the hidden copy through the app's FileProvider authority.
        assertEquals(FileProvider.getUriForFile(app, "com.draronor.arabmenphotosuit.vq1.provider", new File(b1.getMediaNewPath())), setAs.getData());
    }
}
