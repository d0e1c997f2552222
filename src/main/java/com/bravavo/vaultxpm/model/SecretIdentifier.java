package com.bravavo.vaultxpm.model;

import java.util.List;

/**
 * One vault entry as the screens list and edit it: a site login (type "manual") or a secure note
 * (type "note"). password and note stay null until fetched with getCriticalDataContents.
 */
public class SecretIdentifier {
    private String type;
    /**
     * secretId is in neither struct; it travels beside the encrypted data, not inside it.
     */
    private String secretId;
    private String title;
    private String username;
    private String comment;
    private String loginUrl;
    private String password;
    private String note;
    /**
     * userList is in neither struct, so it never goes into the encrypted data.
     */
    private List<String> userList;

    /**
     * The listed part, as VaultApi encrypts it for the service.
     */
    public ClientDataStruct getClientDataStruct() {
        // A new struct is built on each call, so edits to it do not reach this entry. password and
        // note are never put into it.
        ClientDataStruct clientData = new ClientDataStruct();
        clientData.setType(type);
        clientData.setTitle(title);
        clientData.setUsername(username);
        clientData.setComment(comment);
        clientData.setLoginUrl(loginUrl);
        return clientData;
    }

    /**
     * The part fetched on demand: the password of a site login or the text of a note.
     */
    public CriticalDataStruct getCriticalDataStruct() {
        // Both fields are copied whatever the type; the one not set is carried as null, so a
        // login's struct holds a null note.
        CriticalDataStruct criticalData = new CriticalDataStruct();
        criticalData.setPassword(password);
        criticalData.setNote(note);
        return criticalData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }
}
