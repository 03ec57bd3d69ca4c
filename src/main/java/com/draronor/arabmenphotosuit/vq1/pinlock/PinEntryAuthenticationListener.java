package com.draronor.arabmenphotosuit.vq1.pinlock;

/**
 * Callbacks of PinView in authenticate mode.
 */
public interface PinEntryAuthenticationListener {
    /** The entry matches the stored PIN. The entry is kept until clearPin(). */
    void onPinCorrect();

    /** The entry does not match; PinView has already emptied it. */
    void onPinWrong();
}
