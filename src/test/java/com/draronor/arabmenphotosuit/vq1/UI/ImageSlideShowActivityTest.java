/*
 * Runs ImageSlideShowActivity over the first three fixture items with a 2-second interval. Time
 * advances only as wait() moves the main looper's clock, so the timing checks don't depend on real
 * time. The tests cover the start position, advancing and finishing after the last item, and that
 * a touch, Back or destruction stops the advancing for good.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The slideshow over three pictures, with a 2 s interval. */
@RunWith(RobolectricTestRunner.class)
public class ImageSlideShowActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaFixture.setUp();
        AppUtil.fetchAllData(app);
        // The slideshow reads the shared IMAGE_LIST, so it is filled with the first three fetched
        // items before any activity starts.
        Global.IMAGE_LIST.addAll(Global.CUSTOM_MEDIA_ARRAY_LIST.subList(0, 3));
        // The interval is stored as text in seconds: "2" means 2 s.
        SharedPreferences.setSharedPrefData(app, "slideintervalTime", "2");
    }

    private ImageSlideShowActivity start(int position) {
        Intent intent = new Intent(app, ImageSlideShowActivity.class).putExtra(Global.INT_position, position);
        return Robolectric.buildActivity(ImageSlideShowActivity.class, intent).setup().get();
    }

    /**
     * idleFor moves the looper's clock forward and runs every task that falls due; no real time
     * passes.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startsAtTheGivenItemMovesOnEachIntervalAndEndsAfterTheLast() {
        ImageSlideShowActivity a = start(1);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Starting at item 1, the move to item 2 happens within the first second. Finishing comes
        // after 2900 ms and by 3000 ms in total.
        wait(1000);
        assertEquals(2, pager.getCurrentItem());
        wait(1900);
        assertFalse(a.isFinishing());
        wait(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTouchOrBackEndsIt() throws Exception {
        ImageSlideShowActivity touched = start(0);
        ViewPager pager = touched.findViewById(R.id.viewpager);
        // A touch finishes the screen. Five more seconds without any move shows that the timer was
        // stopped too.
        Phone.touch(pager);
        assertTrue(touched.isFinishing());
        wait(5000);
        assertEquals(0, pager.getCurrentItem());

        ImageSlideShowActivity backed = start(0);
        wait(1000);
        // Back is pressed after one move, so the pager must stay on item 1 once the screen
        // finishes.
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        wait(5000);
        assertEquals(1, ((ViewPager) backed.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void itStopsWhenTheSystemEndsIt() {
        Intent intent = new Intent(app, ImageSlideShowActivity.class).putExtra(Global.INT_position, 0);
        ActivityController<ImageSlideShowActivity> shown = Robolectric.buildActivity(ImageSlideShowActivity.class, intent).setup();
        ViewPager pager = shown.get().findViewById(R.id.viewpager);
        // The system path through pause, stop and destroy must also cancel the pending advance.
        shown.pause().stop().destroy();
        wait(5000);
        assertEquals(0, pager.getCurrentItem());
    }
}
