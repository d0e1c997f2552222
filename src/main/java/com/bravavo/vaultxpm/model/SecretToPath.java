package com.bravavo.vaultxpm.model;

import java.util.List;

/**
 * A secret in the listing, with the chain of group ids whose keys lead from the user's key
 * to the key that opens encryptedClientData.
 */
public class SecretToPath {
    private String secretId;
    /**
     * Order matters: each group's key is opened with the key before it, starting from the user's
     * key. Secret(SecretToPath) does not keep this path.
     */
    private List<String> groupIdPath;
    private String encryptedClientData;
    private List<String> users;

    public String getSecretId() {
        return secretId;
    }

    public List<String> getGroupIdPath() {
        return groupIdPath;
    }

    public String getEncryptedClientData() {
        return encryptedClientData;
    }

    public List<String> getUsers() {
        return users;
    }
}
