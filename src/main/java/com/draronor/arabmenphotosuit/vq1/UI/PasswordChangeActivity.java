/*
 * Lets the user replace the stored PIN with a single PinView that switches between two modes. On
 * creation the pinLock setting decides the starting mode: "0" goes straight to set-up, and any
 * other value first asks for the current PIN in authenticate mode. A correct PIN moves the same
 * view to set-up mode. PinView saves the complete new PIN itself before it calls onPinSet, so
 * onPinSet here only confirms and closes.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinEntryAuthenticationListener;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinEntrySetupListener;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinView;

/**
 * Changes the PIN: the current PIN is asked first, then PinView takes and stores the new one.
 * With no PIN stored yet, it goes straight to the new one.
 */
public class PasswordChangeActivity extends AppCompatActivity implements PinEntryAuthenticationListener, PinEntrySetupListener {
    PinView GpinView;
    TextView GtxtPinTitle;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_password_change);
        GpinView = findViewById(R.id.pinView);
        GtxtPinTitle = findViewById(R.id.txtPinTitle);
        if (SharedPreferences.getSharedPrefData(activity, SharedPreferences.pinLock).equals("0")) {
            askNewPin();
        } else {
            GtxtPinTitle.setText("Enter current PIN");
            // Passing this as the authentication listener also empties any partial entry, because
            // setModeAuthenticate calls clearPin.
            GpinView.setModeAuthenticate(this);
        }
    }

    /**
     * Shared by the no-PIN start and onPinCorrect. setModeSetup drops the authentication listener
     * and clears the entry, so the four digits just accepted as the current PIN do not count
     * toward the new one.
     */
    private void askNewPin() {
        GtxtPinTitle.setText("Enter new PIN");
        GpinView.setModeSetup(this);
    }

    @Override
    public void onPinCorrect() {
        askNewPin();
    }

    @Override
    public void onPinWrong() {
        // The view stays in authenticate mode with an empty entry, so the user can retry any
        // number of times.
        Toast.makeText(activity, "Wrong PIN", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPinSet(String pin) {
        Toast.makeText(activity, "PIN changed successfully", Toast.LENGTH_SHORT).show();
        // Closes without setting a result; the new PIN is already saved by this point.
        finish();
    }

    @Override
    public void onPinConfirmed(String pin) {

    }

    @Override
    public void onPinMismatch() {

    }

    @Override
    public void onPinEntered(String pin) {

    }
}
