package com.bravavo.vaultxpm.event;

/**
 * The pattern lock switch was turned on or off.
 */
public class PatternLockCheckChangedEvent {

    private final boolean mChecked;

    /**
     * True means the lock was switched on, false that it was switched off.
     */
    public PatternLockCheckChangedEvent(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
