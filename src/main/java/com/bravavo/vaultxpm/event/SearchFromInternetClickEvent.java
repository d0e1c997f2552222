package com.bravavo.vaultxpm.event;

/**
 * A "Search ..." or "Go to ..." row of the search screen was tapped; carries the address to load.
 */
public class SearchFromInternetClickEvent {

    private final String mUrl;

    /**
     * The address to load, kept unchanged from the tapped row.
     */
    public SearchFromInternetClickEvent(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
