package com.bravavo.vaultxpm.event;

/**
 * The search box was submitted with this text.
 */
public class OmniboxSubmitEvent {

    private final String mContent;

    /**
     * The text is kept as given; nothing here trims or checks it.
     */
    public OmniboxSubmitEvent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
