package com.bravavo.vaultxpm.model;

/**
 * A group in the listing. encryptedPrivateKey is the group's private key encrypted with the
 * key of the step before it on a secret's group path.
 */
public class GroupInfo {
    private String groupId;
    private String name;
    /**
     * Decrypt in path order: this key opens only with the previous step's key.
     */
    private String encryptedPrivateKey;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getEncryptedPrivateKey() {
        return encryptedPrivateKey;
    }
}
