package com.draronor.arabmenphotosuit.vq1.UI;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentFavourite;
import com.draronor.arabmenphotosuit.vq1.Fragments.MomentFragment1;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The phone of the album, moment and grid tests: MediaFixture's pictures plus a 65 s video in
 * Alpha (March 2020), storage granted, 2 columns, sorting by name, videos played at once, and
 * the app's static state as a fresh process has it.
 */
public class Phone {

    public static Application app;
    public static File video;

    public static void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaFixture.setUp();
        video = new File(MediaFixture.ext, "Alpha/v1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        video.setLastModified(new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pref("gridColumn", "2 in portrait(4 in landscape)");
        pref("sortType", "Name asc (A-Z)");
        pref("PlayVideoImd", "1");
        Global.ALBUM_LIST_NEW.clear();
        Global.CUSTOM_MEDIA_ARRAY_LIST.clear();
        Global.SECTION_LIST.clear();
        Global.flagForFavorite = false;
        AdsConfig.amfbqct = 0;
        // FileProvider keeps the storage root of the first test that shared a file
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(MomentFragment1.class, "RESUME_FROM_ACTIVITY", false);
        ReflectionHelpers.setStaticField(FragmentFavourite.class, "RESUME_FROM_ACTIVITY", false);
    }

    /** The main screen, once its album list is in, switched to the drawer entry navId. */
    public static MainActivity1 main(int navId) throws InterruptedException {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().visible().get();
        grid(main, R.id.gvAlbumName, 3);
        drawer(main, navId);
        return main;
    }

    public static void drawer(MainActivity1 main, int navId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    public static void pref(String key, String value) {
        SharedPreferences.setSharedPrefData(app, key, value);
    }

    /**
     * Runs posted work until done holds (5 s at most). Background tasks are let finish before the
     * main looper runs, so no layout pass reads a list while a task changes it.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lets running background tasks finish (5 s at most), then runs the posted work. A task just
     * handed to a worker is counted only once the worker takes it, so the counts must stay level
     * for 20 ms.
     */
    public static void idle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000, level = 0;
        while (System.currentTimeMillis() < end) {
            if (tasks.getTaskCount() != tasks.getCompletedTaskCount()) level = 0;
            else if (level == 0) level = System.currentTimeMillis();
            else if (System.currentTimeMillis() - level >= 20) break;
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a background task's closing toast, then forgets it. */
    public static void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The grid once it shows count cells, laid out. */
    public static <T extends AdapterView<?>> T grid(Activity activity, int id, int count) throws InterruptedException {
        until(() -> {
            AdapterView<?> grid = activity.findViewById(id);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count
                    && grid.getChildCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** Taps cell position of the grid, as a finger would. */
    public static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /**
     * A finger's tap on the middle of view once the next frame lays it out and its pictures show:
     * down and up sent to its window, then the wait by which a single tap is told from a double tap.
     */
    public static void touch(View view) throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        until(() -> shown(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    private static boolean shown(View view) {
        if (view instanceof PhotoView) return ((PhotoView) view).getDrawable() != null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!shown(((ViewGroup) view).getChildAt(i))) return false;
        }
        return true;
    }

    public static Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the row titled title in the quick-action popup (or any popup window) shown last. */
    public static void popupRow(String title) {
        click(shadowOf(app).getLatestPopupWindow().getContentView(), title);
    }

    /** Clicks the TextView with this text under root. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle();
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The selection's action mode of a modal grid. */
    public static ActionMode mode(AbsListView grid) {
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    /** Taps an item of the selection's action bar, once the grid has redrawn the selection. */
    public static void action(AbsListView grid, int id) {
        idle();
        mode(grid).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the selection's "More" popup and picks the item; returns the popup's menu. */
    public static Menu more(AbsListView grid, int id) {
        action(grid, R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (id != 0) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
            idle();
        }
        return popup.getMenu();
    }

    /** Picks the album named album in the copy/move dialog shown last, or makes the new folder named album. */
    public static void target(String album) {
        View dialog = dialog();
        ListView folders = dialog.findViewById(R.id.listViewFolder);
        for (int i = 0; i < Global.ALBUM_LIST_NEW.size(); i++) {
            if (Global.ALBUM_LIST_NEW.get(i).getMediaBucketName().equals(album)) {
                folders.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        dialog.findViewById(R.id.txtDialogCreateNew).performClick();
        View create = dialog();
        ((EditText) create.findViewById(R.id.txtNewAlbum)).setText(album);
        create.findViewById(R.id.txtDialogConfirm).performClick();
        idle();
    }

    /** The latest dialog's view. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
