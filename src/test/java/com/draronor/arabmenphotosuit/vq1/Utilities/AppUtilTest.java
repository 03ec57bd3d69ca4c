/*
 * Tests AppUtil's static operations on MediaFixture's six pictures in three folders. The fetch
 * calls fill Global's static lists, and the albums(), sections() and media() helpers read those
 * lists back as compact strings or by file name. The sort calls reorder those same lists according
 * to a key stored in SharedPreferences, so each sort step stores its key first. setUp rewrites the
 * pictures and clears the lists before every test, so the tests do not depend on each other's
 * changes.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import static com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture.ext;
import static com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.ImageAlbum;
import com.draronor.arabmenphotosuit.vq1.Models.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MediaFixture.setUp();
    }

    /**
     * Gives for example "Alpha3 Beta1 Gamma2": each folder name followed by its picture count.
     */
    private String albums() {
        StringBuilder sb = new StringBuilder();
        for (ImageAlbum album : Global.ALBUM_LIST_NEW) {
            sb.append(album.getMediaBucketName()).append(album.getCount()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Gives for example "May 2020=1": each moment's month followed by its item count.
     */
    private String sections() {
        StringBuilder sb = new StringBuilder();
        for (Section section : Global.SECTION_LIST) {
            sb.append(section.getTimestamp()).append('=').append(section.getItemCount()).append(' ');
        }
        return sb.toString().trim();
    }

    private CustomMedia media(String name) {
        for (CustomMedia m : Global.CUSTOM_MEDIA_ARRAY_LIST) {
            // Matching on "/" plus the name keeps "a1.jpg" from matching a longer name that ends
            // the same way. Returns null when the name is absent.
            if (m.getMediaPath().endsWith("/" + name)) return m;
        }
        return null;
    }

    @Test
    public void fetchBuildsMediaAlbumsAndMomentsWithoutDuplicates() {
        // The second pass fetches again over lists that are already filled and must give the same
        // strings, which shows that fetching replaces the entries rather than appending.
        for (int pass = 0; pass < 2; pass++) {
            AppUtil.fetchAllData(context);
            AppUtil.fetchAlbum(context);
            AppUtil.fetchSection(context);
            // Newest first by file date: b1 on 15 May, a1 on 15 Mar, a2 on 10 Mar, a3 on 20 Feb,
            // g1 on 10 Feb, g2 on 10 Jan.
            assertEquals("b1,a1,a2,a3,g1,g2", names(Global.CUSTOM_MEDIA_ARRAY_LIST));
            assertEquals("Alpha3 Beta1 Gamma2", albums());
            // Traced from those dates: May holds b1, March holds a1 and a2, February holds a3 and
            // g1, and January holds g2.
            assertEquals("May 2020=1 March 2020=2 February 2020=2 January 2020=1", sections());
        }
        CustomMedia a1 = media("a1.jpg");
        assertEquals("Alpha", a1.getMediaParent());
        // The bucket id is the hashCode of the folder's lower-cased absolute path, written as a
        // string.
        assertEquals(String.valueOf(new File(ext, "Alpha").getAbsolutePath().toLowerCase().hashCode()), a1.getMediaBucketId());
        // 1 equals MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.
        assertEquals(1, a1.getMediaType());
        // Alpha's album path is a1, its newest picture.
        assertEquals(Global.ALBUM_LIST_NEW.get(0).getMediaPath(), a1.getMediaPath());
    }

    @Test
    public void sortStringsOrderTheirLists() {
        AppUtil.fetchAllData(context);
        AppUtil.fetchAlbum(context);
        String[] keys = {"Time asc (A-Z)", "Time desc(Z-A)", "Name asc (A-Z)", "Name desc (Z-A)", "Size asc (A-Z)", "Size desc (Z-A)"};
        // The size orders follow the pixel sizes written by the fixture: a2 is 4 px, g1 16, b1 32,
        // a3 48, g2 64 and a1 96.
        String[] images = {"g2,g1,a3,a2,a1,b1", "b1,a1,a2,a3,g1,g2", "a1,a2,a3,b1,g1,g2", "g2,g1,b1,a3,a2,a1",
                "a2,g1,b1,a3,g2,a1", "a1,g2,a3,b1,g1,a2"};
        // For the time keys, folders order by their newest picture: Gamma on 10 Feb, Alpha on 15
        // Mar, Beta on 15 May.
        String[] albums = {"Gamma2 Alpha3 Beta1", "Beta1 Alpha3 Gamma2", "Alpha3 Beta1 Gamma2", "Gamma2 Beta1 Alpha3",
                "Beta1 Gamma2 Alpha3", "Alpha3 Gamma2 Beta1"};
        for (int i = 0; i < keys.length; i++) {
            // Each key starts from the same fetch order, not from the output of the previous sort.
            Global.IMAGE_LIST.clear();
            Global.IMAGE_LIST.addAll(Global.CUSTOM_MEDIA_ARRAY_LIST);
            SharedPreferences.setSharedPrefData(context, "sortType", keys[i]);
            AppUtil.sortImageList(context);
            assertEquals(keys[i], images[i], names(Global.IMAGE_LIST));
            // The album key is stored upper-cased, and the expected orders below show the album
            // sort still recognises it.
            SharedPreferences.setSharedPrefData(context, "albumsortType", keys[i].toUpperCase());
            AppUtil.AlbumsortImageList(context);
            assertEquals(keys[i], albums[i], albums());
        }
        // moments by time, oldest month first, then newest
        AppUtil.fetchSection(context);
        SharedPreferences.setSharedPrefData(context, " momentsortType", "Time");
        SharedPreferences.setSharedPrefData(context, " momentsortOrder", "Ascending");
        // Months go oldest first for Ascending and back to newest first for Descending.
        AppUtil.MomentsortImageList(context);
        assertEquals("January 2020=1 February 2020=2 March 2020=2 May 2020=1", sections());
        SharedPreferences.setSharedPrefData(context, " momentsortOrder", "Descending");
        AppUtil.MomentsortImageList(context);
        assertEquals("May 2020=1 March 2020=2 February 2020=2 January 2020=1", sections());

        // an unknown value leaves the order as it is
        SharedPreferences.setSharedPrefData(context, "sortType", "Time desc(A-Z)");
        AppUtil.sortImageList(context);
        assertEquals(images[5], names(Global.IMAGE_LIST));

        // the vault: hidden copies of b1, a3, g2 as the hide screens make them
        DBHelper helper = new DBHelper(context);
        for (String name : new String[]{"b1.jpg", "a3.jpg", "g2.jpg"}) {
            CustomMedia m = media(name);
            // The hidden copy sits in the same folder under a random 30-character name.
            String hidden = new File(m.getMediaPath()).getParent() + File.separator + new RandomStringGenerator(30).nextString();
            assertTrue(AppUtil.copyFileToOther(m.getMediaPath(), hidden));
            assertTrue(AppUtil.deleteFile(context, m));
            helper.addToPrivate(m, hidden);
        }
        // Only b1 (May, 32 px), a3 (Feb, 48 px) and g2 (Jan, 64 px) are in the vault, which gives
        // these time, name and size orders.
        String[] vault = {"g2,a3,b1", "b1,a3,g2", "a3,b1,g2", "g2,b1,a3", "b1,a3,g2", "g2,a3,b1"};
        for (int i = 0; i < keys.length; i++) {
            Global.PRIVATE_IMAGE_LIST.clear();
            // Each key sorts a fresh load from the database.
            Global.PRIVATE_IMAGE_LIST.addAll(helper.getPrivateData());
            SharedPreferences.setSharedPrefData(context, "privatesortType", keys[i]);
            AppUtil.PrivatesortImageList(context);
            assertEquals(keys[i], vault[i], names(Global.PRIVATE_IMAGE_LIST));
        }
    }

    @Test
    public void copyDeleteAndRenameActOnFilesAndMediaStore() throws Exception {
        AppUtil.fetchAllData(context);
        CustomMedia a1 = media("a1.jpg");
        CustomMedia b1 = media("b1.jpg");
        CustomMedia g1 = media("g1.jpg");

        File copy = new File(AppUtil.createGalleryDirectory(), "a1.jpg");
        assertTrue(AppUtil.copyFileToOther(a1.getMediaPath(), copy.getPath()));
        // The copy matches the source byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(a1.getMediaPath()).toPath()), Files.readAllBytes(copy.toPath()));
        AppUtil.refreshMediaStore(context, copy);
        // The shadow scanner records each path it was asked to scan.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        // Copying a source file that does not exist returns false.
        assertFalse(AppUtil.copyFileToOther(new File(ext, "missing.jpg").getPath(), copy.getPath() + "2"));

        String renamed = AppUtil.renameFile(context, b1, "renamed.jpg");
        // A rename stays in the same folder and returns the new absolute path; the old file no
        // longer exists.
        assertEquals(new File(ext, "Beta/renamed.jpg").getAbsolutePath(), renamed);
        assertFalse(new File(b1.getMediaPath()).exists());
        // a2.png already exists in Alpha, so renaming a1 to that name returns null.
        assertNull(AppUtil.renameFile(context, a1, "a2.png"));

        assertTrue(AppUtil.deleteFile(context, g1));
        assertFalse(new File(g1.getMediaPath()).exists());
        // The second delete returns false because the file is already gone.
        assertFalse(AppUtil.deleteFile(context, g1));

        AppUtil.fetchAllData(context);
        // the copy is dated now, so it comes first
        assertEquals("a1,renamed,a1,a2,a3,g2", names(Global.CUSTOM_MEDIA_ARRAY_LIST));
        assertEquals("PhotoGallery", Global.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaParent());
        // The renamed file keeps b1's media id.
        assertEquals(b1.getMediaId(), media("renamed.jpg").getMediaId());
    }

    @Test
    public void popupGoesBelowAnAnchorWithRoomAtTheScreensRightEdge() {
        // The activity is made visible so that layout runs and views get screen positions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View anchor = new View(activity);
        // The 180 px spacer puts the anchor's top 180 px below the top of the layout.
        layout.addView(new View(activity), 320, 180);
        layout.addView(anchor, 320, 50);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        View popup = new View(activity);
        popup.setMinimumWidth(100);
        popup.setMinimumHeight(150);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        // a 320 x 470 screen: below the anchor is room for the popup, at x 320 - 100
        assertEquals(320, activity.getWindowManager().getDefaultDisplay().getWidth());
        // x is 320 - 100 = 220, so the popup's right edge meets the screen's; y is the anchor's
        // top plus its 50 px height, so the popup starts just below the anchor.
        assertArrayEquals(new int[]{220, at[1] + 50}, AppUtil.getViewCoordinates(anchor, popup));
    }
}
