/*
 * Checks that Done on the security-question screen refuses an empty answer, showing a toast and
 * leaving the screen open. Once an answer is typed, Done stores the chosen question text and the
 * answer, then finishes the activity.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeSecurityQueActivityTest {

    @Test
    public void emptyAnswerIsRefusedOtherwiseQuestionAndAnswerAreSaved() {
        ChangeSecurityQueActivity activity = Robolectric.buildActivity(ChangeSecurityQueActivity.class).setup().get();
        // With the answer field empty, Done only shows a toast.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(3);
        ((EditText) activity.findViewById(R.id.editText)).setText("Pilot");
        // Spinner index 3 is stored as its question text, not as the index, and the typed answer
        // is stored beside it.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("What is your dream job?", SharedPreferences.getSharedPrefData(activity, "securityQue"));
        assertEquals("Pilot", SharedPreferences.getSharedPrefData(activity, "securityAns"));
        assertTrue(activity.isFinishing());
    }
}
