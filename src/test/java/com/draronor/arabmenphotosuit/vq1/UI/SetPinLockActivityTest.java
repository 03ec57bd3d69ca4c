/*
 * Tests the PIN set-up screen end to end: four keypad taps store the PIN and swap the top layout
 * for the bottom one, then a spinner choice and a typed answer store the security question and
 * answer. After that the screen finishes and starts the vault, which opens with its PIN panel
 * hidden. The type helper turns each digit of a string into a tap on the matching keypad button
 * through KEYS. AsyncTask work is made to run inline before the activity is built, so each stored
 * value can be read straight after the tap that causes it.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPinLockActivityTest {

    /**
     * The array index is the digit, so KEYS[3] must stay R.id.pin3; reordering it would make type
     * tap the wrong buttons.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

    /** Taps the PIN on the screen's keypad. */
    static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            // For "2468", '2' - '0' = 2 selects R.id.pin2. A non-digit character gives an index
            // outside 0..9 and throws ArrayIndexOutOfBoundsException.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    @Test
    public void pinThenQuestionAndAnswerOpenTheVault() {
        // This must run before the activity is built so its tasks use the inline executor;
        // otherwise the preference asserted below could still be unwritten.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SetPinLockActivity activity = Robolectric.buildActivity(SetPinLockActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
        type(activity, "2468");
        // The PIN is stored after the fourth tap with no confirm step, and the layouts switch in
        // the same tap.
        assertEquals("2468", SharedPreferences.getSharedPrefData(activity, "pinLock"));
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());

        activity.findViewById(R.id.btnDone).performClick();
        // With an empty answer, Done only shows this toast. The question and answer are first
        // stored by the second click below.
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(1);
        ((EditText) activity.findViewById(R.id.editText)).setText("Blue");
        activity.findViewById(R.id.btnDone).performClick();
        // Spinner index 1 is stored as its full question text, not as the index.
        assertEquals("What is your favorite color?", SharedPreferences.getSharedPrefData(activity, "securityQue"));
        assertEquals("Blue", SharedPreferences.getSharedPrefData(activity, "securityAns"));
        assertTrue(activity.isFinishing());

        // right after set-up the vault opens without asking for the PIN
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), next.getComponent().getClassName());
        PrivateActivity vault = Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
        assertEquals(View.GONE, vault.findViewById(R.id.rlPin).getVisibility());
        // Runs work the vault posted to the main looper during setup, so it executes inside this
        // test.
        ShadowLooper.idleMainLooper();
    }
}
