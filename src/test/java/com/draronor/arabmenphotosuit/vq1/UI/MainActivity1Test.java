/*
 * Drives MainActivity1 over MediaFixture's three albums through its drawer entries, toolbar menu
 * and popups, back handling, recreation and camera capture. setUp resets the shared Global lists
 * and FileProvider's cache, grants storage access, stores time-descending sort orders and waits
 * with idleUntil until the albums have loaded. Assertions then read Global.ALBUM_LIST_NEW and
 * Global.IMAGE_LIST, the fragment in R.id.frame and the toolbar title. camera() serves two tests,
 * so a capture result is checked both when it reaches the same activity and when it reaches a
 * recreated one.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentFavourite;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentImage;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentVideo;
import com.draronor.arabmenphotosuit.vq1.Fragments.GalleryAlbumFragment;
import com.draronor.arabmenphotosuit.vq1.Fragments.MomentFragment1;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.widgets.FullDrawerLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import appnextg.junkphoto.imagefinder.DuplicateImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen over the pictures of MediaFixture: the album list, the drawer's screens and
 * entries, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    /**
     * Robolectric's application, which starts activities and keeps permissions, popups and package
     * entries for the checks.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause, resume or recreate the same activity.
     */
    ActivityController<MainActivity1> controller;
    MainActivity1 main;

    @Before
    public void setUp() throws Exception {
        // A fresh list, so media loaded by an earlier test can't be counted here.
        Global.IMAGE_LIST = new ArrayList<>();
        MediaFixture.setUp();
        // FileProvider keeps the storage root of the first test that shared a file
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Global.ALBUM_LIST_NEW.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both orders set to time descending, the albums load as Beta,Alpha,Gamma, the order
        // the first test expects.
        SharedPreferences.setSharedPrefData(app, "albumsortType", "Time desc(Z-A)");
        SharedPreferences.setSharedPrefData(app, "sortType", "Time desc(Z-A)");
        controller = Robolectric.buildActivity(MainActivity1.class).setup();
        main = controller.get();
        // Albums load in the background, so the activity is only ready once all three are in the
        // shared list.
        idleUntil(() -> Global.ALBUM_LIST_NEW.size() == 3);
    }

    interface Condition {
        boolean met();
    }

    /** Runs posted work and background loading until the condition holds (at most 10 s). */
    static void idleUntil(Condition condition) throws Exception {
        // Idles the main looper, checks, then sleeps 20 ms of real time so background threads can
        // move on. It throws after 10 s instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
        }
        throw new AssertionError("timed out");
    }

    Fragment shown() {
        // The fragment currently in the main content frame, which tells which screen the drawer or
        // back has shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    String title() {
        return ((TextView) main.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    void drawer(int id) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Runs the item's action as a tap on that drawer row would; the idle then lets the
        // fragment swap finish.
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String albums() {
        StringBuilder sb = new StringBuilder();
        // Album names in list order, joined by commas, for example "Beta,Alpha,Gamma".
        for (int i = 0; i < Global.ALBUM_LIST_NEW.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(Global.ALBUM_LIST_NEW.get(i).getMediaBucketName());
        }
        return sb.toString();
    }

    @Test
    public void opensOnTheAlbumList() throws Exception {
        GridView grid = main.findViewById(R.id.gvAlbumName);
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Album", title());
        assertTrue(shown() instanceof GalleryAlbumFragment);
        assertEquals("Beta,Alpha,Gamma", albums());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof FullDrawerLayout);
    }

    @Test
    public void drawerMomentShowsTheMoments() throws Exception {
        drawer(R.id.nav_moment);
        assertTrue(shown() instanceof MomentFragment1);
        assertEquals("Moment", title());
    }

    @Test
    public void drawerPhotosVideosAndFavouritesShowTheirScreens() throws Exception {
        int[] ids = {R.id.nav_photos, R.id.nav_videos, R.id.nav_favourites};
        Class<?>[] screens = {FragmentImage.class, FragmentVideo.class, FragmentFavourite.class};
        String[] titles = {"Photos", "Videos", "Favourites"};
        for (int i = 0; i < ids.length; i++) {
            drawer(ids[i]);
            assertEquals(screens[i], shown().getClass());
            assertEquals(titles[i], title());
            NavigationView nav = main.findViewById(R.id.navigation_view);
            // Photos, Videos and Favourites are the 3rd to 5th drawer rows, so i + 2 must be the
            // checked one.
            assertTrue(nav.getMenu().getItem(i + 2).isChecked());
            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
            // These screens hide the camera action but offer slideshow and edit.
            assertFalse(menu.findItem(R.id.menu_camera).isVisible());
            assertTrue(menu.findItem(R.id.menu_slide_show).isVisible());
            assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        }
        // no favourites yet: the loads end on the empty view
        idleUntil(() -> main.findViewById(R.id.rlNoMedia).getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerVaultSetsThePinFirstThenOpensTheVault() throws Exception {
        // Before a PIN exists, the vault entry leads to the PIN setup screen.
        drawer(R.id.nav_private);
        assertEquals(SetPinLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With oneTime set to "1", the vault opens directly. The extra's default of true means the
        // check only passes when the intent explicitly sets frompinlock to false.
        SharedPreferences.setSharedPrefData(app, "oneTime", "1");
        drawer(R.id.nav_private);
        Intent vault = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), vault.getComponent().getClassName());
        assertFalse(vault.getBooleanExtra("frompinlock", true));
        // Building the vault from that exact intent checks that it can start.
        Robolectric.buildActivity(PrivateActivity.class, vault).setup();
    }

    @Test
    public void drawerDuplicateSettingsShareAndRate() throws Exception {
        drawer(R.id.nav_duplicate);
        assertEquals(DuplicateImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        drawer(R.id.nav_setting);
        assertEquals(ActivitySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        drawer(R.id.nav_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with the app's store listing link for its own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=en"));

        drawer(R.id.nav_rateUs);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // no store app: only a browser answers
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        drawer(R.id.nav_rateUs);
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerReturnsToAlbumThenAsksToExit() throws Exception {
        drawer(R.id.nav_photos);
        FullDrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once. Closing on Back does animate, which the
        // stepped frames below finish.
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        // frames of the closing slide (nothing draws here, so the test steps them)
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(shown() instanceof FragmentImage);

        // Back from a drawer screen returns to the album list.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof GalleryAlbumFragment);
        assertEquals("Album", title());

        // Back on the album list only shows an exit dialog; the activity finishes once its
        // positive button is pressed.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRecreationSortAndBackReachTheShownScreen() throws Exception {
        // After recreation the new instance must still show the album list, and sort and back must
        // act on it.
        main = controller.recreate().get();
        idleUntil(() -> shown() instanceof GalleryAlbumFragment && ((GridView) main.findViewById(R.id.gvAlbumName)).getAdapter() != null);
        sortPopup().findViewById(R.id.rbTitleasc).performClick();
        assertEquals("Alpha,Beta,Gamma", albums());

        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    /** The rows of the settings popup that the toolbar's settings action opens. */
    View settingsPopup() {
        // Clicking the toolbar's settings item opens a popup, whose content view is the latest one
        // Robolectric recorded.
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Opens the sort popup; the radio group shows the pre-checked order. */
    RadioGroup sortPopup() {
        // Choosing Sort replaces the settings popup with the sort popup, so it is looked up again
        // as the latest one.
        settingsPopup().findViewById(R.id.Sort).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rgSortType);
    }

    @Test
    public void settingsPopupRowsAndSortPerScreen() throws Exception {
        View rows = settingsPopup();
        rows.findViewById(R.id.duplicate_photo).performClick();
        assertEquals(DuplicateImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Choosing a row closes the popup and sets the window's alpha back to 1.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0f);
        settingsPopup().findViewById(R.id.Setting).performClick();
        assertEquals(ActivitySetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        RadioGroup albumOrder = sortPopup();
        // The sort popup pre-checks the order stored in preferences, here time descending.
        assertEquals(R.id.rbTimedesc, albumOrder.getCheckedRadioButtonId());
        albumOrder.findViewById(R.id.rbTitleasc).performClick();
        // On the album screen, sorting writes only albumsortType and reorders ALBUM_LIST_NEW at
        // once.
        assertEquals("Name asc (A-Z)", SharedPreferences.getSharedPrefData(app, "albumsortType"));
        assertEquals("Alpha,Beta,Gamma", albums());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        drawer(R.id.nav_photos);
        // The photos screen loads its six pictures in the background; the test waits for the list
        // and the grid's adapter.
        idleUntil(() -> Global.IMAGE_LIST.size() == 6 && ((GridView) main.findViewById(R.id.gvImage)).getAdapter() != null);
        RadioGroup mediaOrder = sortPopup();
        assertEquals(R.id.rbTimedesc, mediaOrder.getCheckedRadioButtonId());
        mediaOrder.findViewById(R.id.rbTitledesc).performClick();
        // On the photos screen, sorting writes sortType and leaves the album order as stored.
        assertEquals("Name desc (Z-A)", SharedPreferences.getSharedPrefData(app, "sortType"));
        assertEquals("Name asc (A-Z)", SharedPreferences.getSharedPrefData(app, "albumsortType"));
        assertEquals("g2,g1,b1,a3,a2,a1", MediaFixture.names(Global.IMAGE_LIST));
    }

    void camera(boolean recreated) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registering an app for the capture intent lets it resolve, so the camera menu item
        // starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        shadowOf(main).clickMenuItem(R.id.menu_camera);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(259, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.draronor.arabmenphotosuit.vq1.provider", output.getAuthority());
        // The output URI comes from the app's FileProvider under external_files, pointing at
        // DCIM/Camera with a name IMG_ followed by 8 and 6 digits.
        assertTrue(output.getPath().matches("/external_files/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        // Strips the external_files prefix to reach the same file under MediaFixture.ext.
        File photo = new File(MediaFixture.ext, output.getPath().substring("/external_files/".length()));

        // the camera writes the picture where the URI points (the provider's root is external
        // storage) and answers
        try (OutputStream out = new FileOutputStream(photo)) {
            // An 8×8 JPEG stands for the photo the camera app would write.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (recreated) {
            // the system ended the screen while the camera was open; the result reaches the new one
            main = controller.recreate().get();
            // The result carries no data, so after recreation the new instance must still know
            // where the photo was written.
            main.onActivityResult(259, Activity.RESULT_OK, null);
        } else {
            // The result is delivered between pause and resume, as it is when the camera app
            // returns.
            controller.pause();
            shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
            controller.resume();
        }
        assertTrue(photo.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        // After the scan, a reload shows a new Camera album, and the newest album sorts first
        // under time descending.
        idleUntil(() -> albums().equals("Camera,Beta,Alpha,Gamma"));
    }

    @Test
    public void cameraPictureIsScannedIntoTheMediaStore() throws Exception {
        camera(false);
    }

    @Test
    public void cameraPictureTakenWhileTheScreenWasRecreatedIsScanned() throws Exception {
        camera(true);
    }
}
