package com.bravavo.vaultxpm.event;

/**
 * Asks the browser to open the login of the vault list row at this position.
 */
public class UrlLaunchEvent {

    private final int mPosition;

    /**
     * Row position in the vault list at tap time; not range-checked here.
     */
    public UrlLaunchEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
