package com.bravavo.vaultxpm.model;

/**
 * A row of the search screen's web section: the text shown and the address it opens.
 */
public class InternetSearchItem {
    private String title;
    private String url;

    /**
     * There are no setters, so a row's title and address stay as constructed.
     */
    public InternetSearchItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
