package com.bravavo.vaultxpm.event;

/**
 * The text of the search box changed.
 */
public class OmniboxTextChangeEvent {

    private final CharSequence mText;

    /**
     * Keeps the CharSequence itself, not a copy, so later edits to a mutable text show through.
     */
    public OmniboxTextChangeEvent(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}
