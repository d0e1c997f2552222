package com.bravavo.vaultxpm.event;

/**
 * The search screen closed with a submitted text for the browser to open.
 */
public class SearchSubmitEvent {

    private final String mUrl;

    /**
     * Named url, but holds the submitted text as is; nothing checks its form.
     */
    public SearchSubmitEvent(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
