package com.bravavo.vaultxpm.event;

/**
 * A secure note row of the vault list was tapped.
 */
public class VaultListNoteClickEvent {

    private final int mPosition;

    /**
     * Row position in the vault list at tap time; not range-checked here.
     */
    public VaultListNoteClickEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
