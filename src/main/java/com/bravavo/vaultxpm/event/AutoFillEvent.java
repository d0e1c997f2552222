package com.bravavo.vaultxpm.event;

/**
 * The page has a login form ready to be filled; carries the names of its username and password
 * fields.
 */
public class AutoFillEvent {

    private final String mUsernameField;
    private final String mPasswordField;

    /**
     * Both names are stored as given; nothing checks them for null or empty.
     */
    public AutoFillEvent(String usernameField, String passwordField) {
        mUsernameField = usernameField;
        mPasswordField = passwordField;
    }

    public String getUsernameField() {
        return mUsernameField;
    }

    public String getPasswordField() {
        return mPasswordField;
    }
}
