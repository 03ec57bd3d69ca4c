package com.draronor.arabmenphotosuit.vq1.pinlock;

/**
 * Callbacks of PinView in set-up mode.
 */
public interface PinEntrySetupListener {
    /** The full PIN is in; PinView has already stored it under "pinLock". */
    void onPinSet(String pin);

    /** Not called by PinView: set-up takes the PIN once, without a confirming entry. */
    void onPinConfirmed(String pin);

    /** Not called by PinView, for the same reason. */
    void onPinMismatch();

    /** Called after every digit with the entry so far. */
    void onPinEntered(String pin);
}
