package com.bravavo.vaultxpm.event;

/**
 * A row of the relevant-logins panel was tapped.
 */
public class RelevantClickEvent {

    private final int mPosition;

    /**
     * Position of the tapped row in the panel; not range-checked here.
     */
    public RelevantClickEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
