/*
 * Tests the slideshow over three hidden pictures. setUp hides them, loads them into
 * Global.PRIVATE_IMAGE_LIST straight from the database, and sets the interval preference to "3".
 * The test then advances the paused main-looper clock to check when the pager moves, that the
 * slideshow finishes after the last picture instead of wrapping, and that Back or a touch before
 * the first advance ends it.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.HiddenFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideShowPrivateImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HiddenFixture.hide(app, "Alpha/a1.jpg", "Beta/b1.jpg", "Gamma/g2.jpg");
        // The slideshow reads this static list, and no vault screen is opened here to fill it.
        Global.PRIVATE_IMAGE_LIST = new DBHelper(app).getPrivateData();
        // With "3" the pages move 3 s apart: to item 1 within the first second, to item 2 at +3 s,
        // and the show finishes at a further +3 s.
        SharedPreferences.setSharedPrefData(app, "slideintervalTime", "3");
    }

    private SlideShowPrivateImageActivity open() {
        Intent intent = new Intent(app, SlideShowPrivateImageActivity.class).putExtra(Global.INT_position, 0);
        return Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup().get();
    }

    @Test
    public void movesOnEveryIntervalAndEndsAfterTheLastOrOnBack() {
        SlideShowPrivateImageActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // 2900 ms after the first check the page is still 1, and the next 100 ms brings it to 2,
        // placing the gap at 3 s.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        // With no item after index 2, the following tick finishes the activity instead of moving
        // on.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchBeforeTheFirstTickEndsItCleanly() throws Exception {
        SlideShowPrivateImageActivity activity = open();
        Phone.touch(activity.findViewById(R.id.viewpager));
        assertTrue(activity.isFinishing());
        // Idling 5 s after the touch leaves the pager at item 0, so no scheduled advance takes
        // effect after finishing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
