/*
 * Drives EditorActivity through Robolectric on the fixture picture Alpha/a1.jpg and checks its
 * tool panels, filter strip, sliders, crop round trip and save task. setUp grants storage access,
 * reports OpenGL ES 2.0, starts the editor and polls until GPUImage holds a bitmap. Tests read
 * results back through picture() and adjustment() instead of from pixels. tap() and tool() send
 * real down/up touch pairs so the strips' touch-based click handling fires, and press() finds
 * panel buttons by their text. Static state the editor shares with other code is cleared in setUp
 * (Constants.cropBitmap) or at the end of the test that sets it (UpdateUtils.fullAdData).
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DataControl;
import com.draronor.arabmenphotosuit.vq1.Utilities.MediaFixture;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The editor on a real picture. GPUImage gets its filters and bitmaps as on a phone, but with no
 * OpenGL nothing is drawn (README, "What the JVM can't show"): the picture GPUImage holds is read
 * from its field, and the adjustment values from its filters.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * The editor under test, built fresh for every test from an intent that carries the picture's
     * absolute path.
     */
    private EditorActivity a;
    /**
     * The GPUImageView whose GPUImage holds both the loaded bitmap and the current filter or
     * filter group.
     */
    private GPUImageView gpu;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any check the editor makes on storage access
        // passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 reports ES 2.0.
        // GPUImage refuses to start on a device that doesn't report ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Puts the fixture media, including Alpha/a1.jpg under MediaFixture.ext, in place before
        // the intent points at it.
        MediaFixture.setUp();
        // This static outlives a test, so it is cleared here. Otherwise a bitmap from an earlier
        // crop could be what the crop test's assertNotNull and assertSame see.
        Constants.cropBitmap = null;
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra(Constants.INT_imgPath, new File(MediaFixture.ext, "Alpha/a1.jpg").getAbsolutePath());
        // setup() runs the activity through create, start and resume, so the views and
        // GPUImageView exist before they are looked up.
        a = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        gpu = a.findViewById(R.id.gpuImageView);
        // The picture reaches GPUImage through work posted back to the main looper. The loop
        // sleeps for real time and idles the looper until the bitmap appears, giving up after 250
        // × 20 ms = 5 s, in which case the first assertNotNull fails.
        for (int i = 0; i < 250 && picture() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Stays null until the editor has handed its bitmap to GPUImage. The reflective read depends
     * on the library's private field name, currentBitmap.
     */
    private Bitmap picture() {
        return ReflectionHelpers.getField(gpu.getGPUImage(), "currentBitmap");
    }

    /** The committed or previewed group: filter, brightness, contrast, blur, saturation, hue. */
    private float adjustment(int index, String field) {
        // Only valid while the view holds a filter group: a previewed single filter makes the cast
        // fail. Element 0 is the chosen filter, so the +1 maps index 0 to brightness at element 1,
        // up to index 3 (saturation) at element 4.
        List<GPUImageFilter> group = ((GPUImageFilterGroup) gpu.getFilter()).getFilters();
        return ReflectionHelpers.getField(group.get(index + 1), field);
    }

    /** A finger tap on a strip item, as RecyclerItemClickListener sees it. */
    private void tap(RecyclerView strip, int position) {
        // findViewByPosition returns null for an item that isn't laid out, so the strip is
        // scrolled to it and the looper is run for 50 ms to lay it out first.
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View item = strip.getLayoutManager().findViewByPosition(position);
        // The item's centre in the strip's own coordinates, which is the frame dispatchTouchEvent
        // expects.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the gesture reads as a short tap rather
        // than a scroll or a long press.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Positions in the control strip, as the tests use them: 0 filter, 1 crop, 2 brightness, 3
     * contrast, 4 blur, 5 saturation, 6 hue.
     */
    private void tool(int position) {
        tap(a.findViewById(R.id.rvControl), position);
    }

    /** Clicks the panel button with this text (its handler is named in the layout). */
    private static boolean press(View view, String text) {
        // Depth-first search: the first TextView (buttons included) whose text matches is clicked.
        // contentEquals also matches styled text, and the result is whether that view had a click
        // handler.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Reads a value label as plain text, for example the "80" shown next to the brightness slider.
     */
    private String label(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsThePictureOpensEachPanelAndAppliesEachFilter() {
        assertNotNull(picture());
        // Indexed by tool position. The 0 at position 1 stands for crop, which opens no panel and
        // is skipped.
        int[] panels = {R.id.filterLayout, 0, R.id.brightnessLayout, R.id.contrastLayout, R.id.blurLayout,
                R.id.saturationLayout, R.id.hueLayout};
        for (int position = 0; position < panels.length; position++) {
            if (panels[position] == 0) continue;
            tool(position);
            // Exactly one panel, the one just opened, may be visible; every other panel must be
            // hidden.
            for (int panel : panels) {
                if (panel != 0) assertEquals(panel == panels[position], a.findViewById(panel).getVisibility() == View.VISIBLE);
            }
            // Back only closes the open panel. The isFinishing check after the loop confirms that
            // the activity stays open.
            a.onBackPressed();
            assertEquals(View.GONE, a.findViewById(panels[position]).getVisibility());
        }
        assertFalse(a.isFinishing());

        tool(0);
        RecyclerView filters = a.findViewById(R.id.recyclerViewFilter);
        assertEquals(21, filters.getAdapter().getItemCount());
        // Items are clicked on their view holders here, a second path besides the touch taps used
        // elsewhere. Each click must preview the filter class that DataControl builds for the same
        // index, set alone on the view.
        for (int i = 0; i < 21; i++) {
            filters.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            filters.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals("filter " + i, DataControl.applyFilter(a, i).getClass(), gpu.getFilter().getClass());
        }
        // Apply commits the last preview, filter 20, as element 0 of the rebuilt filter group.
        press(a.findViewById(R.id.filterLayout), "Apply");
        assertEquals(DataControl.applyFilter(a, 20).getClass(),
                ((GPUImageFilterGroup) gpu.getFilter()).getFilters().get(0).getClass());
    }

    @Test
    public void aSliderChangesValueAndLabelTheTickKeepsAndTheCrossRestores() {
        tool(2);
        ((SeekBar) a.findViewById(R.id.brightnessSeekbar)).setProgress(80);
        assertEquals("80", label(R.id.txtBrightness));
        assertEquals(0.3f, adjustment(0, "brightness"), 1e-4);
        press(a.findViewById(R.id.brightnessLayout), "Apply");
        assertEquals(View.GONE, a.findViewById(R.id.brightnessLayout).getVisibility());
        assertEquals("80", label(R.id.txtBrightness));
        assertEquals(0.3f, adjustment(0, "brightness"), 1e-4);

        tool(3);
        ((SeekBar) a.findViewById(R.id.contrastSeekbar)).setProgress(90);
        assertEquals("90", label(R.id.txtContrast));
        assertEquals(1.84f, adjustment(1, "contrast"), 1e-4);
        press(a.findViewById(R.id.contrastLayout), "Cancel");
        assertEquals("38", label(R.id.txtContrast));
        assertEquals(38, ((SeekBar) a.findViewById(R.id.contrastSeekbar)).getProgress());
        assertEquals(1.0f, adjustment(1, "contrast"), 0.01);
        // Cancelling the contrast panel leaves the brightness committed earlier in place.
        assertEquals(0.3f, adjustment(0, "brightness"), 1e-4);

        tool(5);
        // Applying saturation at its untouched starting progress, 50, gives saturation 1.0.
        press(a.findViewById(R.id.saturationLayout), "Apply");
        assertEquals("50", label(R.id.txtSaturation));
        assertEquals(1.0f, adjustment(3, "saturation"), 1e-4);
    }

    @Test
    public void aCancelledFilterStaysOutOfALaterTick() {
        tool(0);
        // Filter 5 is chosen with a real touch on the filter strip. The idle runs the work the
        // click posts before the preview is checked.
        tap(a.findViewById(R.id.recyclerViewFilter), 5);
        ShadowLooper.idleMainLooper();
        assertEquals(DataControl.applyFilter(a, 5).getClass(), gpu.getFilter().getClass());
        press(a.findViewById(R.id.filterLayout), "Cancel");
        tool(2);
        press(a.findViewById(R.id.brightnessLayout), "Apply");
        // A later Apply on another panel rebuilds the group. The cancelled filter must not return:
        // element 0 has to be the plain GPUImageFilter.
        assertEquals(GPUImageFilter.class, ((GPUImageFilterGroup) gpu.getFilter()).getFilters().get(0).getClass());
    }

    @Test
    public void cropGoesThroughTheAdRotationAndItsBitmapReplacesThePicture() {
        // These statics, plus one ad entry in fullAdData, make the third crop tap go through a
        // screen started with request code 100 before the crop starts.
        AdsConfig.amfbqct = 0;
        AdsConfig.fullqctAdCount = 1;
        UpdateUtils.fullAdData = Collections.singletonList(new JsonObject());
        Intent crop = null;
        // Three crop taps. Only on the third does request 100 come first, and returning
        // RESULT_CANCELED from it still lets the crop start with request code 258.
        for (int turn = 0; turn < 3; turn++) {
            tool(1);
            ShadowLooper.idleMainLooper();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            if (turn == 2) {
                assertEquals(100, started.requestCode);
                shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
                started = shadowOf(a).getNextStartedActivityForResult();
            }
            assertEquals(258, started.requestCode);
            assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
            crop = started.intent;
        }
        // Reset so later tests don't run into the ad path.
        UpdateUtils.fullAdData = null;

        // CropActivity runs on the exact intent the editor sent. Its Done button has to end with
        // RESULT_OK before that result is fed back to the editor.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btnCropDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertNotNull(Constants.cropBitmap);
        // assertSame requires that the editor shows the very bitmap CropActivity left in
        // Constants.cropBitmap.
        assertSame(Constants.cropBitmap, picture());
        // Six filters: the chosen filter plus brightness, contrast, blur, saturation and hue, so
        // the crop keeps the group whole.
        assertEquals(6, ((GPUImageFilterGroup) gpu.getFilter()).getFilters().size());
    }

    @Test
    public void doneSavesAJpegUnderPicturesPhotoGalleryAndScansIt() throws Exception {
        // menu_done runs SavePicture; its onPreExecute asks GPUImage for the drawn bitmap, which
        // waits for a GL frame that never comes on the JVM. The rest of the task runs as written,
        // on the picture GPUImage holds.
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.menu_done));
        // The task's methods are called directly on the test thread. Setting bitmap stands in for
        // what onPreExecute would have fetched from GPUImage.
        EditorActivity.SavePicture save = a.new SavePicture();
        save.bitmap = picture();
        save.doInBackground();
        save.onPostExecute(null);

        File saved = save.savedFile;
        assertEquals(new File(MediaFixture.ext, "Pictures/PhotoGallery"), saved.getParentFile());
        // The name is IMG_ followed by an 8-digit and a 6-digit number, then .jpg.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the JPEG start-of-image marker, so the file is a real JPEG whatever its name
        // says.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        // Matching widths show that the picture is written at full size.
        assertEquals(picture().getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // After a successful save the path is scanned into the media store, the toast names the
        // full path, and the editor finishes.
        assertEquals("Image saved to " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEditorOpen() throws Exception {
        File pictures = new File(MediaFixture.ext, "Pictures");
        pictures.mkdirs();
        // A plain file named PhotoGallery blocks the folder from being made, so the save has to
        // fail.
        new File(pictures, "PhotoGallery").createNewFile(); // a file where the folder should be
        EditorActivity.SavePicture save = a.new SavePicture();
        save.bitmap = picture();
        save.doInBackground();
        save.onPostExecute(null);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // A failed save shows "Image not saved" and keeps the editor open.
        assertFalse(a.isFinishing());
    }
}
