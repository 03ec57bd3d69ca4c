/*
 * Tests the private vault screen on a 411dp-wide screen. Before each test, three fixture pictures
 * from three albums are hidden through HiddenFixture, with AsyncTask background work run inline.
 * PrivateActivity then opens either locked behind the stored PIN or unlocked as the PIN set-up
 * opens it (openAfterSetUp). The helpers select and tap reproduce the "Select" mode and the
 * selection bar's popup. The tests check each result against the files on disk, the private table
 * of DBHelper and Global.PRIVATE_IMAGE_LIST.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static com.draronor.arabmenphotosuit.vq1.UI.SetPinLockActivityTest.type;
import static com.draronor.arabmenphotosuit.vq1.Utilities.HiddenFixture.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.HiddenFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A phone of 411dp, wide enough for the selection bar's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class PrivateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Background work runs inline, but results still arrive through the main looper, so the
        // tests call idleMainLooper after an action before checking its outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HiddenFixture.hide(app, "Alpha/a1.jpg", "Beta/b1.jpg", "Gamma/g2.jpg");
    }

    /** The vault as the PIN set-up opens it: unlocked, the hidden items g2, b1, a1 (newest row first). */
    static PrivateActivity openAfterSetUp() {
        // frompinlock set to true opens the vault without the PIN pad.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class).putExtra("frompinlock", true);
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
        // Runs the posted work that fills the grid.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static boolean menuShown(PrivateActivity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // True only when both the slide-show and popup icons show; the locked vault hides them.
        return menu.findItem(R.id.menu_slide_show).isVisible() && menu.findItem(R.id.icon_menu).isVisible();
    }

    @Test
    public void laterAsksForThePinAndForgotShowsItForTheRightAnswer() {
        // firsttime, the PIN and the security question together give a vault that asks for the
        // PIN.
        SharedPreferences.setSharedPrefData(app, "firsttime", "1");
        SharedPreferences.setSharedPrefData(app, "pinLock", "1357");
        SharedPreferences.setSharedPrefData(app, "securityQue", "What is your favorite color?");
        SharedPreferences.setSharedPrefData(app, "securityAns", "Blue");
        Intent intent = new Intent(app, PrivateActivity.class).putExtra("frompinlock", false);
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPin).getVisibility());
        assertFalse(menuShown(activity));

        View forgot = activity.findViewById(R.id.txtForgetPass);
        type(activity, "0000");
        type(activity, "1111");
        // After two wrong PINs the forgot link stays hidden; the third wrong one shows it.
        assertEquals(View.GONE, forgot.getVisibility());
        type(activity, "2222");
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        assertEquals("What is your favorite color?", ((TextView) activity.findViewById(R.id.edtQue)).getText().toString());
        EditText answer = activity.findViewById(R.id.edtPass);
        TextView pass = activity.findViewById(R.id.txtPass);
        answer.setText("blue");
        activity.findViewById(R.id.btnDone).performClick();
        // The answer is compared case by case: "blue" against the stored "Blue" reveals nothing.
        assertEquals("", pass.getText().toString());
        answer.setText("Blue");
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Your password is :- 1357", pass.getText().toString());

        activity.findViewById(R.id.btnBack).performClick();
        // Back returns to the pad, where the correct PIN unlocks the three hidden items.
        type(activity, "1357");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.rlPin).getVisibility());
        assertEquals(3, ((GridView) activity.findViewById(R.id.gvPrivate)).getAdapter().getCount());
        // the menu stays shown when it is prepared again
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(menuShown(activity));
    }
    @Test
    public void unlockedGridSortsOpensItemsAndStartsTheSlideshow() {
        PrivateActivity activity = openAfterSetUp();
        GridView grid = activity.findViewById(R.id.gvPrivate);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getChildCount());
        assertTrue(menuShown(activity));

        // The unlocked toolbar title differs from the main gallery's.
        assertFalse(String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).contains("Photo Gallery"));

        shadowOf(activity).clickMenuItem(R.id.icon_menu);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.duplicate_photo).getVisibility());
        // Sort closes the first popup and opens a second one with the sort choices.
        popup.getContentView().findViewById(R.id.Sort).performClick();
        assertFalse(popup.isShowing());
        View sort = shadowOf(app).getLatestPopupWindow().getContentView();
        sort.findViewById(R.id.rbTitleasc).performClick();
        // The vault's order is saved under its own key, privatesortType, not sortType.
        assertEquals("Name asc (A-Z)", SharedPreferences.getSharedPrefData(app, "privatesortType"));
        // By name, a1 comes first and g2 last.
        assertEquals(file("Alpha/a1.jpg").getAbsolutePath(), Global.PRIVATE_IMAGE_LIST.get(0).getMediaPath());
        assertEquals(file("Gamma/g2.jpg").getAbsolutePath(), Global.PRIVATE_IMAGE_LIST.get(2).getMediaPath());

        // Cell 2 opens the private viewer at that same position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPrivateImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getIntExtra(Global.INT_position, -1));
        shadowOf(activity).clickMenuItem(R.id.menu_slide_show);
        assertEquals(SlideShowPrivateImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.icon_menu);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Setting).performClick();
        assertEquals(ActivitySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(ActivitySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
    /** Starts selecting as "Select" does (the next tap long-presses), then checks the others. */
    private static GridView select(PrivateActivity activity, int... positions) {
        GridView grid = activity.findViewById(R.id.gvPrivate);
        // menu_edit makes the next tap start the selection instead of opening the item.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        grid.performItemClick(grid.getChildAt(positions[0]), positions[0], positions[0]);
        for (int i = 1; i < positions.length; i++) {
            grid.setItemChecked(positions[i], true);
        }
        // Lets the grid redraw the checked cells and the selection bar.
        ShadowLooper.idleMainLooper();
        return grid;
    }

    @Test
    public void selectedItemsGoPublicOrAreDeleted() {
        PrivateActivity activity = openAfterSetUp();
        // In the unlocked order (newest first), g2 is at 0 and b1 at 1.
        CustomMediaPrivate g2 = Global.PRIVATE_IMAGE_LIST.get(0);
        CustomMediaPrivate b1 = Global.PRIVATE_IMAGE_LIST.get(1);
        GridView grid = select(activity, 0);
        assertEquals(1, grid.getCheckedItemCount());
        // menu_public moves g2 out of the vault.
        activity.findViewById(R.id.menu_public).performClick();
        // while the task runs the grid and its list agree
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        // g2 is back at its original path, its hidden copy is gone, and both the table and the
        // grid drop to 2.
        assertTrue(file("Gamma/g2.jpg").isFile());
        assertFalse(new File(g2.getMediaNewPath()).exists());
        assertEquals(2, new DBHelper(app).getPrivateData().size());
        assertEquals(2, grid.getAdapter().getCount());

        // With g2 gone, b1 is now at position 0.
        select(activity, 0);
        activity.findViewById(R.id.menu_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The warning counts the selected files: 1 here.
        assertEquals("Are you sure to delete 1 files?", ((TextView) dialog.findViewById(R.id.txtWarning)).getText().toString());
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(b1.getMediaNewPath()).exists());
        // A deleted item is removed from the vault and is not restored to its old folder.
        assertFalse(file("Beta/b1.jpg").exists());
        assertEquals(1, new DBHelper(app).getPrivateData().size());
        assertEquals(1, grid.getAdapter().getCount());
    }
    /** Opens the selection bar's popup and taps one of its items. */
    private static PopupMenu tap(PrivateActivity activity, int item) {
        // The popup is built when icon_menu is clicked, so its items reflect the selection at that
        // moment.
        activity.findViewById(R.id.icon_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return popup;
    }

    @Test
    public void selectionPopupSelectsAllSetsAsRenamesShowsDetailAndEdits() {
        PrivateActivity activity = openAfterSetUp();
        CustomMediaPrivate b1 = Global.PRIVATE_IMAGE_LIST.get(1);
        GridView grid = select(activity, 0);
        // The first select_all checks all three items.
        tap(activity, R.id.select_all);
        assertEquals(3, grid.getCheckedItemCount());
        PopupMenu popup = tap(activity, R.id.select_all);
        // After the second tap nothing is checked, the item reads "DeSelect" and Rename is hidden.
        assertEquals("DeSelect", popup.getMenu().findItem(R.id.select_all).getTitle());
        assertFalse(popup.getMenu().findItem(R.id.Rename).isVisible());
        assertEquals(0, grid.getCheckedItemCount());

        // b1 checked, a1 checked and unchecked: the actions are b1's
        grid.setItemChecked(1, true);
        // Checking and then unchecking a1 leaves b1 as the only selection.
        grid.setItemChecked(2, true);
        grid.setItemChecked(2, false);
        tap(activity, R.id.SetAs);
        // Set As starts a chooser whose wrapped intent is ACTION_ATTACH_DATA.
        Intent setAs = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The data URI points at the hidden copy through the app's FileProvider authority.
        assertEquals(FileProvider.getUriForFile(app, "com.draronor.arabmenphotosuit.vq1.provider", new File(b1.getMediaNewPath())), setAs.getData());

        tap(activity, R.id.Rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        // The rename field shows the name without its extension.
        assertEquals("b1", name.getText().toString());
        name.setText("trip");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // The new name keeps .jpg and the original folder, and the table row at index 1 records
        // the same path.
        assertEquals(file("Beta/trip.jpg").getAbsolutePath(), b1.getMediaPath());
        assertEquals(b1.getMediaPath(), new DBHelper(app).getPrivateData().get(1).getMediaPath());

        tap(activity, R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("trip.jpg", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // Detail shows the renamed title but the path of the hidden copy.
        assertEquals(b1.getMediaNewPath(), ((TextView) detail.findViewById(R.id.txtPath)).getText().toString());
        assertEquals("32", ((TextView) detail.findViewById(R.id.txtWidth)).getText().toString());
        // Lays out the dialog, so the width label gets a measured size.
        ShadowLooper.idleMainLooper();
        assertTrue(detail.findViewById(R.id.txtWidth).getWidth() > 0);

        tap(activity, R.id.Edit_item);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is handed the hidden copy's path, not the original one.
        assertEquals(b1.getMediaNewPath(), edit.getStringExtra(Constants.INT_imgPath));
    }
}
