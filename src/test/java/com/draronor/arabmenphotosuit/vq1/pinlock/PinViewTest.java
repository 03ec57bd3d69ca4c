/*
 * Drives PasswordChangeActivity by clicking its digit buttons. PIN "1234" is stored before the
 * activity is built, and the title shows which step is active. A wrong PIN keeps the current-PIN
 * step and vibrates only once the vibrate preference is "1". The correct PIN moves to the new-PIN
 * step, and entering a new PIN once stores it and finishes the activity.
 */
package com.draronor.arabmenphotosuit.vq1.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.PasswordChangeActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * PinView through PasswordChangeActivity: authenticate refuses a wrong PIN and accepts the stored
 * one, then set-up stores the new PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PinViewTest {
    /**
     * Index i holds the button for digit i, so type() maps a character c to KEYS[c - '0']; only
     * digit characters are valid.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    @Test
    public void changePinChecksCurrentThenStoresNew() {
        SharedPreferences.setSharedPrefData(RuntimeEnvironment.getApplication(), SharedPreferences.pinLock, "1234");
        PasswordChangeActivity activity = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.txtPinTitle);

        type(activity, "1235");
        assertEquals("Enter current PIN", title.getText().toString());
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // No vibration yet, because the vibrate preference is set only after this first wrong
        // entry.
        assertEquals(0, vibrator.getMilliseconds());
        SharedPreferences.setSharedPrefData(activity, SharedPreferences.vibrate, "1");
        type(activity, "1235");
        assertTrue(vibrator.getMilliseconds() > 0);
        type(activity, "1234");
        assertEquals("Enter new PIN", title.getText().toString());
        assertFalse(activity.isFinishing());

        type(activity, "5678");
        // A single entry of the new PIN stores it; the test shows no confirmation step.
        assertEquals("5678", SharedPreferences.getSharedPrefData(activity, SharedPreferences.pinLock));
        assertTrue(activity.isFinishing());
    }
}
