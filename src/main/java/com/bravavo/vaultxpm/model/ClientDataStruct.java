package com.bravavo.vaultxpm.model;

/**
 * The part of a secret shown in the list, encrypted as its JSON. A note carries only
 * type "note" and a title; a site login also username, comment and loginUrl.
 */
public class ClientDataStruct {
    /**
     * The field names are the JSON keys inside the encrypted text. Renaming one means data
     * encrypted under the old name no longer reads into it. Fields a note does not carry stay
     * null.
     */
    private String type;
    private String title;
    private String username;
    private String comment;
    private String loginUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
