package com.bravavo.vaultxpm.event;

/**
 * A login form was submitted in the browser; carries what the user typed, in the order the page's
 * script passes it (title, url, username, password).
 */
public class StoreSecretEvent {

    private final String mTitle;
    private final String mUrl;
    private final String mUsername;
    private final String mPassword;

    /**
     * Argument order follows the page script: title, url, username, password. Swapping two strings
     * still compiles but mixes up the fields.
     */
    public StoreSecretEvent(String title, String url, String username, String password) {
        mTitle = title;
        mUrl = url;
        mUsername = username;
        mPassword = password;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}
