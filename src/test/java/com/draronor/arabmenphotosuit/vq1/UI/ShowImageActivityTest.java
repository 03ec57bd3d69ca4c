/*
 * Runs the photo viewer over a fixed album. Before each test, fixture files are written, the app's
 * media and album lists are loaded through AppUtil, and only the Alpha folder's items are copied
 * into Global.IMAGE_LIST, the list the viewer pages through. Each test opens the viewer at a list
 * position through the intent extra and then drives its bottom bar, its More popup and its toolbar
 * menu. It checks started intents, toasts, dialogs, files on disk, the favourites table and the
 * media store. The small helpers read the toolbar title, query a favourite by media id, consume
 * the next started intent, or poll with looper idling while background file work finishes.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The viewer over an album's list (Alpha: a1, a2, the video v1, a3), opened as the grids open it. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting both storage permissions lets the viewer's file operations go ahead without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider caches its roots statically, and each test has other external storage
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MediaFixture.setUp();
        MediaFixture.write("Alpha/v1.mp4", 2, 1, 8);
        // Global fields are static, so this flag is reset here instead of keeping a value from an
        // earlier test.
        Global.flagForFavorite = false;
        AppUtil.fetchAllData(app);
        AppUtil.fetchAlbum(app);
        String alpha = new File(MediaFixture.ext, "Alpha").getAbsolutePath();
        // IMAGE_LIST keeps the order of CUSTOM_MEDIA_ARRAY_LIST, and the tests depend on it being
        // a1, a2, v1, a3, with index 2 the video. The match is a plain path prefix with no
        // separator, so any folder whose name starts with "Alpha" would also be included.
        for (CustomMedia m : Global.CUSTOM_MEDIA_ARRAY_LIST) {
            if (m.getMediaPath().startsWith(alpha)) Global.IMAGE_LIST.add(m);
        }
    }

    private ShowImageActivity open(int position) {
        // The position extra picks the page the pager opens on; open(1) starts on a2.png.
        Intent intent = new Intent(app, ShowImageActivity.class).putExtra(Global.INT_position, position);
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    private boolean favourite(int index) {
        // The index is resolved against IMAGE_LIST when this is called, so after a move or rename
        // the same index can name a different item.
        return new DBHelper(app).getFavoriteData(Global.IMAGE_LIST.get(index).getMediaId());
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // started activities in order and return null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times with a 20 ms sleep, about 5 s in all, idling the main looper each
        // round so results posted back from background work run.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more outside the loop, so the test fails when the condition never became
        // true.
        assertTrue(done.call());
    }

    @Test
    public void opensAtTheTappedItemSwipesTogglesBarsPlaysVideoFavouritesAndLeaves() throws Exception {
        // With the brightness preference at "1", the window's screenBrightness is expected to be
        // 1.0f.
        SharedPreferences.setSharedPrefData(app, "brightness", "1");
        ShowImageActivity a = open(1);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("a2.png", title(a));
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0f);

        // Jumping straight to index 3 without smooth scrolling updates the title to a3.jpg at
        // once.
        pager.setCurrentItem(3, false);
        assertEquals("a3.jpg", title(a));

        View toolbar = a.findViewById(R.id.toolbar);
        View bars = a.findViewById(R.id.llOperation);
        // Each touch toggles the toolbar and the operation bar together: the first hides both, the
        // second shows both again.
        Phone.touch(pager);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bars.getVisibility());
        Phone.touch(pager);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, bars.getVisibility());

        pager.setCurrentItem(2);
        assertEquals("v1.mp4", title(a));
        // ViewPager keeps neighbouring pages as children too, so the loop taps only the play
        // button that is visible, the one on the video page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.imgvideo);
            if (play.getVisibility() == View.VISIBLE) play.performClick();
        }
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The video is handed to the player as a FileProvider content URI under the app's provider
        // authority, not as a file path.
        assertEquals("com.draronor.arabmenphotosuit.vq1.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("Alpha/v1.mp4"));

        a.findViewById(R.id.llFavorite).performClick();
        assertTrue(favourite(2));
        assertEquals(View.GONE, a.findViewById(R.id.llFavorite).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llUnFavorite).getVisibility());
        // The id is read before the toggle so the unfavourite can be checked straight in the
        // database.
        int id = Global.IMAGE_LIST.get(2).getMediaId();
        a.findViewById(R.id.llUnFavorite).performClick();
        assertFalse(new DBHelper(app).getFavoriteData(id));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFavorite).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llUnFavorite).getVisibility());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharesAndEditsThroughEachTurnOfTheAdRotation() {
        ShowImageActivity a = open(0);
        String path = Global.IMAGE_LIST.get(0).getMediaPath();
        a.findViewById(R.id.llShare).performClick();
        Intent share = next();
        // Share uses ACTION_SEND_MULTIPLE even for one item, with the URIs in the EXTRA_STREAM
        // list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        Uri uri = (Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.draronor.arabmenphotosuit.vq1.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Alpha/a1.jpg"));

        // AdMob (no fill), Facebook (not loaded), then a house ad that returns with request 100
        AdsConfig.amfbqct = 0;
        AdsConfig.fullqctAdCount = 1;
        UpdateUtils.fullAdData = Collections.singletonList(new JsonObject());
        // On turns 0 and 1 the editor starts directly. On turn 2 the house ad is started for
        // result with request code 100, and only the cancelled result starting the editor proves
        // that the ad returns to the edit.
        for (int turn = 0; turn < 3; turn++) {
            a.findViewById(R.id.llEdit).performClick();
            // Ad callbacks are posted to the main looper, so it is idled before the started intent
            // is read.
            ShadowLooper.idleMainLooper();
            Intent started = next();
            if (turn == 2) {
                assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
                shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
                started = next();
            }
            assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(path, started.getStringExtra(Constants.INT_imgPath));
        }
        // Cleared because UpdateUtils.fullAdData is static and would otherwise leave the house ad
        // in place for later tests.
        UpdateUtils.fullAdData = null;

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        a.findViewById(R.id.llEdit).performClick();
        // Index 2 is v1.mp4, and a video only gets this toast instead of an editor intent.
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
    }

    private View more(Activity a, int entry) {
        // Opens the More popup and clicks an entry inside the latest popup window's content; the
        // entry is returned for callers that need it.
        a.findViewById(R.id.llMore).performClick();
        View item = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry);
        item.performClick();
        return item;
    }

    @Test
    public void morePopupShowsSlideshowDetailSetAsFavouriteAndRenames() {
        ShowImageActivity a = open(1);
        File old = new File(Global.IMAGE_LIST.get(1).getMediaPath());
        int id = Global.IMAGE_LIST.get(1).getMediaId();

        more(a, R.id.popupSlide);
        Intent slide = next();
        assertEquals(ImageSlideShowActivity.class.getName(), slide.getComponent().getClassName());
        // The slideshow starts from the viewer's current position, 1.
        assertEquals(1, slide.getIntExtra(Global.INT_position, -1));

        more(a, R.id.popupDetail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("a2.png", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("4", ((TextView) detail.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals(old.getAbsolutePath(), ((TextView) detail.findViewById(R.id.txtPath)).getText().toString());

        more(a, R.id.popupSetAs);
        // Set-as goes through a chooser, so the real ACTION_ATTACH_DATA intent is the one held in
        // EXTRA_INTENT.
        Intent setAs = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(provided(old), setAs.getData());
        // The read grant lets the receiving app open the content URI.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        more(a, R.id.popupFavorite);
        assertTrue(favourite(1));

        more(a, R.id.popupRename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        // The rename field is filled with the name without its extension, and the extension is
        // added back on confirm: "beach" becomes "beach.png".
        assertEquals("a2", name.getText().toString());
        name.setText("beach");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        File renamed = new File(old.getParent(), "beach.png");
        assertTrue(renamed.exists());
        assertFalse(old.exists());
        assertEquals("beach.png", title(a));
        // One rename updates the file on disk, the list entry, the title, the favourites row, the
        // share URI and the media store.
        assertEquals(renamed.getAbsolutePath(), Global.IMAGE_LIST.get(1).getMediaPath());
        assertEquals("beach", MediaFixture.names(new DBHelper(app).getFavoriteFile()));
        assertTrue(shared(a).endsWith("Alpha/beach.png"));
        // The query uses the id read before the rename, which shows the existing media-store row
        // was updated in place.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(renamed.getAbsolutePath(), c.getString(0));
        }
    }

    private Uri provided(File file) {
        // Builds the expected content URI with the same authority the app's intents use, so the
        // two can be compared directly.
        return FileProvider.getUriForFile(app, "com.draronor.arabmenphotosuit.vq1.provider", file);
    }

    private String shared(Activity a) {
        // Taps Share and returns the path of the first stream URI, which shows which file the
        // current page now refers to.
        a.findViewById(R.id.llShare).performClick();
        return ((Uri) next().getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath();
    }

    private void menu(ShowImageActivity a, int entry) {
        // Opens the toolbar overflow, then calls the popup's click listener directly with the
        // chosen menu item.
        shadowOf(a).clickMenuItem(R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
    }

    @Test
    public void toolbarPopupSetsAsOpensSettingsSlideshowDetailAndCopiesAndMoves() throws Exception {
        ShowImageActivity a = open(0);
        File source = new File(Global.IMAGE_LIST.get(0).getMediaPath());

        menu(a, R.id.SetAs);
        assertEquals(provided(source), ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        menu(a, R.id.Setting);
        assertEquals(ActivitySetting.class.getName(), next().getComponent().getClassName());
        menu(a, R.id.slideshow);
        assertEquals(0, next().getIntExtra(Global.INT_position, -1));
        menu(a, R.id.Detail);
        assertEquals("96", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHeight)).getText().toString());

        menu(a, R.id.Copy);
        Dialog copy = ShadowDialog.getLatestDialog();
        assertEquals("Copy To", ((TextView) copy.findViewById(R.id.txtTitleBottomSheet)).getText().toString());
        ListView folders = copy.findViewById(R.id.listViewFolder);
        // Checks that Beta is row 1 of the album list, so the item click below copies into Beta.
        assertEquals("Beta", Global.ALBUM_LIST_NEW.get(1).getMediaBucketName());
        folders.performItemClick(null, 1, 1);
        // The copy finishes off the main thread and reports through a toast, hence the polling.
        await(() -> "Copy successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(MediaFixture.ext, "Beta/a1.jpg").length() > 0);
        // A copy leaves the source in place; the move below removes it.
        assertTrue(source.exists());

        menu(a, R.id.move);
        Dialog move = ShadowDialog.getLatestDialog();
        assertEquals("Move To", ((TextView) move.findViewById(R.id.txtTitleBottomSheet)).getText().toString());
        move.findViewById(R.id.txtDialogCreateNew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        EditText folder = create.findViewById(R.id.txtNewAlbum);
        create.findViewById(R.id.txtDialogConfirm).performClick();
        // Confirming with an empty name sets this error on the field and creates nothing; the
        // second confirm, with "Trip", goes ahead.
        assertEquals("ImageAlbum name can not be empty!", folder.getError().toString());
        folder.setText("Trip");
        create.findViewById(R.id.txtDialogConfirm).performClick();
        await(() -> "Move successful".equals(ShadowToast.getTextOfLatestToast()));
        // A new album is created under Pictures/PhotoGallery on external storage.
        assertTrue(new File(MediaFixture.ext, "Pictures/PhotoGallery/Trip/a1.jpg").length() > 0);
        assertFalse(source.exists());
        // The moved item leaves the list (4 to 3), and the page at index 0 now shows a2.png, which
        // Share also uses.
        assertEquals(3, Global.IMAGE_LIST.size());
        assertEquals("a2.png", title(a));
        assertTrue(shared(a).endsWith("Alpha/a2.png"));
    }

    @Test
    public void addToPrivateHidesTheCopiedItemAfterASwipeAndClosesItsProgressOnFailure() throws Exception {
        ShowImageActivity a = open(0);
        CustomMedia a1 = Global.IMAGE_LIST.get(0), v1 = Global.IMAGE_LIST.get(2);
        // The task is given a1 explicitly and the page is moved to v1 before it runs, so the
        // assertions show that the item passed in is removed, not the page shown.
        a.new AddToPrivate().execute(a1);
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        Phone.idle();
        assertFalse(new File(a1.getMediaPath()).exists());
        assertTrue(new File(v1.getMediaPath()).exists());
        assertEquals("a2,v1,a3", MediaFixture.names(Global.IMAGE_LIST));
        // The progress dialog is dismissed after success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        CustomMedia a2 = Global.IMAGE_LIST.get(0);
        // Deleting a2's file first makes the task fail, and the checks below expect the progress
        // dialog to close on that path too.
        assertTrue(new File(a2.getMediaPath()).delete());
        a.new AddToPrivate().execute(a2);
        Phone.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
