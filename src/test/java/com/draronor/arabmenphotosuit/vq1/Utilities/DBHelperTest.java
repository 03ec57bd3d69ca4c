/*
 * Tests DBHelper's favourite and hidden-item tables against MediaFixture's pictures. Beyond the
 * results, it checks that every query closes its cursor. setUp installs a cursor factory that
 * records each cursor the helper opens, and the @After method asserts that at least one was opened
 * and that all were closed. The fixture and fetchAllData run first, so Global's media list is
 * ready before the helper is made.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import static com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture.ext;
import static com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DBHelper helper;
    private final ArrayList<Cursor> cursors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaFixture.setUp();
        AppUtil.fetchAllData(context);
        helper = new DBHelper(context);
        // every cursor the helper's queries open, to see each closed
        helper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
            // A plain SQLiteCursor keeps query behaviour unchanged while still recording the
            // cursor.
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }).build());
    }

    @After
    public void queriesCloseTheirCursors() {
        // Without this check, a factory that was never used would let the loop pass with nothing
        // to check.
        assertFalse(cursors.isEmpty());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void favouritesAddListRemoveAndDropMissingFiles() {
        // Indices 0, 1 and 2 are b1, a1 and a2 because fetchAllData lists the newest first.
        CustomMedia b1 = Global.CUSTOM_MEDIA_ARRAY_LIST.get(0);
        CustomMedia a1 = Global.CUSTOM_MEDIA_ARRAY_LIST.get(1);
        CustomMedia a2 = Global.CUSTOM_MEDIA_ARRAY_LIST.get(2);
        // An empty table gives null, not an empty list.
        assertNull(helper.getFavoriteFile());
        helper.addToFavorite(b1);
        helper.addToFavorite(a1);
        helper.addToFavorite(a2);
        helper.addToFavorite(a1);
        // the database sits on external storage, where Global says
        assertTrue(new File(ext, "PhotoGallery/arabmenphotosuit").isFile());
        assertTrue(helper.getFavoriteData(a1.getMediaId()));
        // Reads in reverse order of each item's first add: a2, a1, b1. The second add of a1
        // neither duplicates it nor moves it.
        assertEquals("a2,a1,b1", names(helper.getFavoriteFile()));
        assertEquals("Favorite", helper.getFavoriteFile().get(0).getMediaParent());

        helper.removeFromFavorite(a1.getMediaId());
        assertFalse(helper.getFavoriteData(a1.getMediaId()));
        assertTrue(AppUtil.deleteFile(context, a2));
        // Once a2's file is deleted, its entry no longer appears in the list, and the next line
        // shows getFavoriteData also returns false for it.
        assertEquals("b1", names(helper.getFavoriteFile()));
        assertFalse(helper.getFavoriteData(a2.getMediaId()));
        helper.removeFromFavorite(b1.getMediaId());
        // After the last removal the list is null again.
        assertNull(helper.getFavoriteFile());
    }

    @Test
    public void hiddenItemsAddListRenameRemove() {
        CustomMedia b1 = Global.CUSTOM_MEDIA_ARRAY_LIST.get(0);
        CustomMedia a1 = Global.CUSTOM_MEDIA_ARRAY_LIST.get(1);
        for (CustomMedia m : new CustomMedia[]{b1, a1}) {
            String hidden = new File(m.getMediaPath()).getParent() + File.separator + new RandomStringGenerator(30).nextString();
            AppUtil.copyFileToOther(m.getMediaPath(), hidden);
            AppUtil.deleteFile(context, m);
            helper.addToPrivate(m, hidden);
        }
        ArrayList<CustomMediaPrivate> hidden = helper.getPrivateData();
        // Listed in reverse order of adding: a1 first, then b1.
        assertEquals("a1,b1", names(hidden));
        assertTrue(new File(hidden.get(0).getMediaNewPath()).isFile());
        // The hidden row keeps the picture's original media id.
        assertEquals(a1.getMediaId(), hidden.get(0).getMediaId());

        String renamed = AppUtil.renamePrivateFile(context, hidden.get(0), "holiday.jpg");
        assertEquals(new File(ext, "Alpha/holiday.jpg").getAbsolutePath(), renamed);
        // The listed path now ends in holiday, while the next line shows the hidden file's path is
        // unchanged.
        assertEquals("holiday,b1", names(helper.getPrivateData()));
        assertEquals(hidden.get(0).getMediaNewPath(), helper.getPrivateData().get(0).getMediaNewPath());
        // a name that is taken on disk is refused
        assertNull(AppUtil.renamePrivateFile(context, hidden.get(0), "a2.png"));

        helper.removeFromPrivate(a1.getMediaId());
        // The row is removed first and the hidden file deleted after; each step checks its own
        // result.
        assertTrue(AppUtil.deletePrivateFile(context, hidden.get(0)));
        assertEquals("b1", names(helper.getPrivateData()));
        helper.removeFromPrivate(b1.getMediaId());
        // An empty hidden table gives null.
        assertNull(helper.getPrivateData());
    }
}
