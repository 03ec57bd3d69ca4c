/*
 * Runs StartActivity under Robolectric with no active network and checks what it does in each
 * case. Each test builds the splash and then either gives a permission result or presses back. It
 * then waits for the splash's background thread in afterWait and checks which screen was started
 * and which preferences were written. The @Before step clears the static ad fields in UpdateUtils,
 * so each test sees only what its own splash start loaded.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.draronor.arabmenphotosuit.vq1.Ads.utils.FileUtil;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The splash, offline (no house-ad request leaves the test): permission, the 3 s wait, the
 * first-run defaults, back during the wait, and the cached house-ad data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The same array goes to grantPermissions and to onRequestPermissionsResult, so the permission
     * names and the grant results line up index for index.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // With null network info, ConnectivityManager reports no active connection to the splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // These static fields outlive a single test in the same JVM. Without this reset,
        // offlineStartReadsTheCachedHouseAds could pass on data left by an earlier test.
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
    }

    /** The splash thread ends within a bounded wait; then the activity it opened, if any. */
    private Intent afterWait(StartActivity splash) throws Exception {
        // Polls every 50 ms until the thread ends or 6 s pass, which is twice the 3 s wait. The
        // assert below fails if the thread is still alive at the deadline.
        for (long end = System.currentTimeMillis() + 6000; splash.thread.isAlive() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(splash.thread.isAlive());
        // Drains the queue of started activities and returns the first intent that names a
        // component, skipping any without one. It returns null when no such intent was started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    @Test
    public void grantedWaitsWritesTheDefaultsAndOpensTheMainScreen() throws Exception {
        // setup() runs create, start and resume. With no permission granted yet, the wait thread
        // has not started, as the next assert checks.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(splash.thread.isAlive());
        shadowOf(app).grantPermissions(WRITE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so this takes the granted path
        // that starts the wait.
        splash.onRequestPermissionsResult(257, WRITE, new int[]{0});

        Intent next = afterWait(splash);
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("1", SharedPreferences.getSharedPrefData(splash, "FirstLaunch"));
        assertEquals("2 in portrait(4 in landscape)", SharedPreferences.getSharedPrefData(splash, "gridColumn"));
        for (String key : new String[]{"sortType", "albumsortType", "privatesortType"}) {
            assertEquals(key, "Time desc(Z-A)", SharedPreferences.getSharedPrefData(splash, key));
        }
        // the main screen it opens lists the albums of the phone's pictures
        MediaFixture.setUp();
        // Builds the main screen from the very intent the splash started, not a fresh one.
        GridView albums = Robolectric.buildActivity(MainActivity1.class, next).setup().get().findViewById(R.id.gvAlbumName);
        // The albums arrive asynchronously, so the loop sleeps and idles the main looper until the
        // adapter holds three entries or 6 s pass. Three matches MediaFixture's Alpha, Beta and
        // Gamma folders.
        for (long end = System.currentTimeMillis() + 6000; (albums.getAdapter() == null || albums.getAdapter().getCount() < 3) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, albums.getAdapter().getCount());
    }

    @Test
    public void refusedShowsTheToastAndStays() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED.
        splash.onRequestPermissionsResult(257, WRITE, new int[]{-1});

        assertEquals("Please grant permission", ShadowToast.getTextOfLatestToast());
        // On refusal the wait thread is never started, so afterWait returns at once.
        assertFalse(splash.thread.isAlive());
        assertNull(afterWait(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backDuringTheWaitNeverOpensTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // back right after onCreate started the wait, well within its 3 s
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).create().get();
        assertTrue(splash.thread.isAlive());
        splash.onBackPressed();

        assertNull(afterWait(splash));
        // FirstLaunch reads "0", not the "1" the granted path stores, so the first-run step did
        // not run after back was pressed.
        assertEquals("0", SharedPreferences.getSharedPrefData(splash, "FirstLaunch"));
    }

    @Test
    public void offlineStartReadsTheCachedHouseAds() throws Exception {
        // Writes a house-ad file with two entries before the splash starts. With no network, the
        // splash fills both static fields from this file.
        FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(app), "{\"fullAdsSubList\": [\n{\"app\": \"one\"},\n{\"app\": \"two\"}]}");
        Robolectric.buildActivity(StartActivity.class).setup();

        assertEquals(2, UpdateUtils.homeAdsData.getFullAdsSubList().size());
        // Index 1 holds "two", so the cached entries keep their file order.
        assertEquals("two", UpdateUtils.fullAdData.get(1).get("app").getAsString());
    }
}
