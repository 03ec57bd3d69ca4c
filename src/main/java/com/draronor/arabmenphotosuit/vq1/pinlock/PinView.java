package com.draronor.arabmenphotosuit.vq1.pinlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

/**
 * A vertical keypad declared in the layouts. Its children hold the keys pin0..pin9; this view
 * takes their taps itself and puts a row of dots, one filled per digit entered, above them.
 * In set-up mode the full PIN is stored under "pinLock"; in authenticate mode it is compared with
 * the stored one; a wrong PIN vibrates the phone when the setting "vibrate" is "1".
 */
public class PinView extends LinearLayout {
    public static final int PIN_LENGTH = 4;
    private static final int[] KEY_IDS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

    private final StringBuilder entry = new StringBuilder();
    private final View[] dots = new View[PIN_LENGTH];
    private PinEntrySetupListener setupListener;
    private PinEntryAuthenticationListener authListener;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < KEY_IDS.length; i++) {
            View key = findViewById(KEY_IDS[i]);
            if (key != null) {
                key.setOnClickListener(new KeyClickListener(i));
            }
        }
        LinearLayout dotRow = new LinearLayout(getContext());
        dotRow.setGravity(Gravity.CENTER);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dotRow.addView(dots[i], params);
        }
        addView(dotRow, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showDots();
    }

    /** Takes the next PIN as a new one: once complete it is stored and onPinSet is called. */
    public void setModeSetup(PinEntrySetupListener listener) {
        setupListener = listener;
        authListener = null;
        clearPin();
    }

    /** Checks the next PIN against the stored one. */
    public void setModeAuthenticate(PinEntryAuthenticationListener listener) {
        authListener = listener;
        setupListener = null;
        clearPin();
    }

    public void clearPin() {
        entry.setLength(0);
        showDots();
    }

    /** Adds a digit; taps beyond a full entry are ignored until clearPin(). */
    void addDigit(int digit) {
        if (entry.length() >= PIN_LENGTH) {
            return;
        }
        entry.append(digit);
        showDots();
        String pin = entry.toString();
        if (setupListener != null) {
            setupListener.onPinEntered(pin);
            if (pin.length() == PIN_LENGTH) {
                SharedPreferences.setSharedPrefData(getContext(), SharedPreferences.pinLock, pin);
                setupListener.onPinSet(pin);
            }
        } else if (authListener != null && pin.length() == PIN_LENGTH) {
            if (pin.equals(SharedPreferences.getSharedPrefData(getContext(), SharedPreferences.pinLock))) {
                authListener.onPinCorrect();
            } else {
                clearPin();
                if (SharedPreferences.getSharedPrefData(getContext(), SharedPreferences.vibrate).equals("1")) {
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                }
                authListener.onPinWrong();
            }
        }
    }

    private void showDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (dots[i] == null) {
                return;
            }
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(2, Color.DKGRAY);
            dot.setColor(i < entry.length() ? Color.DKGRAY : Color.TRANSPARENT);
            dots[i].setBackground(dot);
        }
    }

    class KeyClickListener implements View.OnClickListener {
        private final int digit;

        KeyClickListener(int digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            addDigit(digit);
        }
    }
}
