package com.bravavo.vaultxpm.event;

/**
 * The page has a login form whose submit should be watched; carries the names of its username and
 * password fields.
 */
public class WebviewSubmitEvent {

    private final String mUsernameField;
    private final String mPasswordField;

    /**
     * The same two field names as AutoFillEvent, but here the submit is watched rather than the
     * form filled.
     */
    public WebviewSubmitEvent(String usernameField, String passwordField) {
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
