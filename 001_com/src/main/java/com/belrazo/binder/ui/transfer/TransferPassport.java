package com.belrazo.binder.ui.transfer;

/**
 * A transfer source that may need a passcode before it lists or sends files.
 */
public interface TransferPassport {

    /**
     * True when a passcode must be entered first.
     */
    boolean checkPassport();

    /**
     * Asks the user for the passcode.
     */
    void inputPassport();
}
