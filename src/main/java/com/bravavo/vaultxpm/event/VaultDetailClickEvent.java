package com.bravavo.vaultxpm.event;

/**
 * The "view detail" action of a vault list row was tapped.
 */
public class VaultDetailClickEvent {

    private final int mPosition;

    /**
     * Row position in the vault list at tap time; not range-checked here.
     */
    public VaultDetailClickEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
