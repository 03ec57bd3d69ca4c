/*
 * Changes the PIN through PasswordChangeActivity, with the current PIN first and the new one
 * second, then opens the locked vault to check that only the new PIN unlocks it.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import static com.draronor.arabmenphotosuit.vq1.UI.SetPinLockActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    @Test
    public void currentThenNewPinAndTheVaultTakesOnlyTheNewOne() {
        // Runs AsyncTask background work at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.setSharedPrefData(app, "pinLock", "1234");
        SharedPreferences.setSharedPrefData(app, "firsttime", "1");
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        // The first four digits must match the stored 1234; the second entry becomes the new PIN
        // and closes the screen.
        type(change, "1234");
        type(change, "9876");
        assertTrue(change.isFinishing());

        Intent intent = new Intent(app, PrivateActivity.class).putExtra("frompinlock", false);
        PrivateActivity vault = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
        View lock = vault.findViewById(R.id.rlPin);
        type(vault, "1234");
        // The old PIN leaves the lock pad shown.
        assertEquals(View.VISIBLE, lock.getVisibility());
        type(vault, "9876");
        assertEquals(View.GONE, lock.getVisibility());
        // Drains the work posted by the unlock.
        ShadowLooper.idleMainLooper();
    }
}
