package com.bravavo.vaultxpm.event;

/**
 * The "launch" action of a vault list row was tapped.
 */
public class VaultLaunchClickEvent {

    private final int mPosition;

    /**
     * Row position in the vault list at tap time; not range-checked here.
     */
    public VaultLaunchClickEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
