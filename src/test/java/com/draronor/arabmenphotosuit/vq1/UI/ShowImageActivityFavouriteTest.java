/*
 * Walks the app's path from the album tab of the main screen into an album grid, then into the
 * viewer on the grid's second item. The test favourites that photo, unfavourites it, and then
 * presses Back. It checks that the favourites table empties, that Global.IMAGE_LIST and the grid
 * keep all four items, and that Back finishes only the viewer. TaskShadow stands in for Activity
 * in every activity this class builds, because @Config installs it. It sets a static flag whenever
 * finishAndRemoveTask is called, and the last assertion reads that flag.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The viewer opened from an album grid, as the app opens it (issue 7, job 6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowImageActivityFavouriteTest.TaskShadow.class)
public class ShowImageActivityFavouriteTest {

    /** Records a finishAndRemoveTask, which closes the album screen under the viewer too. */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        /**
         * The flag is static and is only ever set to true here, so it stays false unless some
         * activity in this JVM has called finishAndRemoveTask.
         */
        static boolean taskRemoved;

        @Implementation
        protected void finishAndRemoveTask() {
            taskRemoved = true;
            // Calling super keeps the normal shadow behaviour, so the activity still finishes as
            // well as being recorded.
            super.finishAndRemoveTask();
        }
    }

    @Test
    public void unfavouritingInAnAlbumKeepsThePhotoInTheAlbumAndBackReturnsToIt() throws Exception {
        Phone.setUp();
        MainActivity1 main = Phone.main(R.id.nav_album);
        Phone.tap(main.findViewById(R.id.gvAlbumName), 0);
        // A one-element array lets the polling lambda below store the intent it found, since a
        // lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Phone.until repeats this check; each call consumes one started intent, so the first
        // non-null one is kept in started[0].
        Phone.until(() -> (started[0] = Phone.next()) != null);
        GalleryAlbumItemActivity album = Robolectric.buildActivity(GalleryAlbumItemActivity.class, started[0]).setup().visible().get();
        GridView grid = Phone.grid(album, R.id.gvAlbumItem, 4);
        Phone.tap(grid, 1);
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, Phone.next()).setup().get();
        assertEquals("a2.png", ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString());

        viewer.findViewById(R.id.llFavorite).performClick();
        DBHelper db = new DBHelper(viewer);
        assertEquals("a2", MediaFixture.names(db.getFavoriteFile()));
        viewer.findViewById(R.id.llUnFavorite).performClick();
        // When no favourite is left, getFavoriteFile returns null, not an empty list.
        assertEquals(null, db.getFavoriteFile());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llFavorite).getVisibility());
        // The album's list still holds all four items in their original order: unfavouriting from
        // an album removes nothing from it.
        assertEquals("a1,a2,a3,v1", MediaFixture.names(Global.IMAGE_LIST));
        assertFalse(viewer.isFinishing());
        assertTrue(grid.getAdapter().getCount() == 4);

        // Both key-down and key-up are sent because Activity treats Back as pressed only on the up
        // event of a tracked down event.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
        // The viewer finished with plain finish, so the album screen stays underneath it.
        assertFalse(TaskShadow.taskRemoved);
    }
}
