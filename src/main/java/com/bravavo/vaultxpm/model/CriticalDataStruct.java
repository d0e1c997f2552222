package com.bravavo.vaultxpm.model;

/**
 * The part of a secret fetched only on demand, encrypted as its JSON: a site login's
 * password or a note's text.
 */
public class CriticalDataStruct {
    /**
     * The field names are the JSON keys inside the encrypted text.
     */
    private String password;
    private String note;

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
}
