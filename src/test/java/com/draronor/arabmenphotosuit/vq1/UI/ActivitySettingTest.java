/*
 * Tests the settings screen by setting preferences, opening the activity and acting on its views.
 * Each test stores preferences first and then calls open(), so the values are in place when the
 * activity is created. The switches flip "0"/"1" strings. The interval and thumbnail dialogs show
 * the saved choice checked and write a new one back to both the store and the row label. The plain
 * rows start other activities or the store page. click() finds a row by its visible text anywhere
 * in the view tree. The last test checks that the native ad space stays empty when online and is
 * hidden when offline.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

    /**
     * Both the preference reads and the preference writes go through this application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new activity on each call, so it sees whatever preferences were stored just before.
     */
    private ActivitySetting open() {
        return Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    /**
     * Settings are stored and read back as strings, so the tests compare against "0", "1" or a
     * whole label.
     */
    private String pref(String key) {
        return SharedPreferences.getSharedPrefData(app, key);
    }

    /** Clicks the row that shows this text: the text itself, or the row holding it. */
    static void click(View view, String text) {
        // Searches depth first and clicks every view whose text matches exactly, not only the
        // first one. If the matching text has no listener of its own, its direct parent is clicked
        // instead.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void switchesWriteTheirSettings() {
        // Preset values so that each click below has a known value to flip.
        SharedPreferences.setSharedPrefData(app, "vibrate", "1");
        SharedPreferences.setSharedPrefData(app, "brightness", "0");
        SharedPreferences.setSharedPrefData(app, "PlayVideoImd", "1");
        ActivitySetting activity = open();
        SwitchCompat vibrate = activity.findViewById(R.id.switchVibrate);
        SwitchCompat brightness = activity.findViewById(R.id.ScMaxbrightness);
        SwitchCompat video = activity.findViewById(R.id.switchplayvideo);
        assertTrue(vibrate.isChecked());
        assertFalse(brightness.isChecked());

        // Each click flips its setting: vibrate 1 to 0, brightness 0 to 1 and PlayVideoImd 1 to 0.
        vibrate.performClick();
        brightness.performClick();
        video.performClick();
        assertEquals("0", pref("vibrate"));
        assertEquals("1", pref("brightness"));
        assertEquals("0", pref("PlayVideoImd"));
    }

    @Test
    public void slideIntervalDialogPreChecksAndSaves() {
        SharedPreferences.setSharedPrefData(app, "slideintervalTime", "3");
        ActivitySetting activity = open();
        TextView label = activity.findViewById(R.id.txtintervaltime);
        // The label joins the stored number and "seconds" with no space between them.
        assertEquals("3seconds", label.getText().toString());

        click(activity.getWindow().getDecorView(), "Slideshow interval");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.rbgroup);
        // The saved "3" must come up as the checked rb3.
        assertEquals(R.id.rb3, group.getCheckedRadioButtonId());
        // The choice is only written once OK is clicked.
        dialog.findViewById(R.id.rb7).performClick();
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals("7", pref("slideintervalTime"));
        assertEquals("7seconds", label.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void slideIntervalOkWithNoButtonCheckedKeepsTheDialog() throws Exception {
        ActivitySetting activity = open(); // no interval saved: "0"
        click(activity.getWindow().getDecorView(), "Slideshow interval");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with nothing checked must neither close the dialog nor write a value.
        Phone.touch(dialog.findViewById(R.id.txtOk));
        assertTrue(dialog.isShowing());
        assertEquals("0", pref("slideintervalTime"));
    }

    @Test
    public void thumbnailDialogPreChecksAndSavesTheGridColumns() {
        // The stored value is the whole label, not just a column count.
        SharedPreferences.setSharedPrefData(app, "gridColumn", "2 in portrait(4 in landscape)");
        ActivitySetting activity = open();

        click(activity.getWindow().getDecorView(), "Thumbnail columns");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(R.id.rbt2, ((RadioGroup) dialog.findViewById(R.id.rbTgroup)).getCheckedRadioButtonId());
        // Picking a thumbnail option saves it and closes the dialog at once, with no OK step.
        dialog.findViewById(R.id.rbt3).performClick();
        assertEquals("3 in portrait(5 in landscape)", pref("gridColumn"));
        assertEquals("3 in portrait(5 in landscape)", ((TextView) activity.findViewById(R.id.txtSecondThumbnail)).getText().toString());
        assertFalse(dialog.isShowing());

        // the vault's grid takes the new setting
        SharedPreferences.setSharedPrefData(app, "firsttime", "1");
        // Opens the vault directly, with firsttime set and frompinlock passed as false.
        Intent vault = new Intent(app, PrivateActivity.class).putExtra("frompinlock", false);
        GridView grid = Robolectric.buildActivity(PrivateActivity.class, vault).setup().get().findViewById(R.id.gvPrivate);
        // The portrait count from the stored label, 3, becomes the vault grid's column count.
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void rowsOpenChangePinChangeQuestionAndTheStore() {
        ActivitySetting activity = open();
        View root = activity.getWindow().getDecorView();
        click(root, "Change PIN");
        assertEquals(PasswordChangeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(root, "Change security question");
        assertEquals(ChangeSecurityQueActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(root, "Update");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void nativeAdSpaceStaysEmpty() {
        ActivitySetting activity = open();
        // Runs the main looper so that the ad callbacks have fired before the view is checked.
        ShadowLooper.idleMainLooper();
        ViewGroup nativeView = activity.findViewById(R.id.nativeView);
        // online: the Facebook ad fails, the AdMob fallback is added and stays empty
        assertNull(nativeView.getBackground());
        assertEquals(1, nativeView.getChildCount());
        assertEquals(0, ((ViewGroup) nativeView.getChildAt(0)).getChildCount());

        // With no active network, a newly opened activity hides the native ad space entirely.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        nativeView = open().findViewById(R.id.nativeView);
        assertEquals(View.GONE, nativeView.getVisibility());
    }
}
