package com.bravavo.vaultxpm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A secret as GetSecret returns it, or as built from a listing entry. groups and hiddenGroups
 * are the ids of the groups holding it; groupIdToPublicKeyMap gives each such group's public key.
 * Both group lists start empty, as they stay for a secret built from a listing entry.
 */
public class Secret {
    private String secretId;
    private String encryptedClientData;
    private String encryptedCriticalData;
    /**
     * Both lists start empty, so a secret built from a listing entry returns empty lists rather
     * than null.
     */
    private List<String> groups = new ArrayList<String>();
    private List<String> hiddenGroups = new ArrayList<String>();
    private List<String> users;
    private String king;
    /**
     * Null until setGroupIdToPublicKeyMap is called; neither constructor fills it.
     */
    private Map<String, String> groupIdToPublicKeyMap;
    /**
     * Kept on the device only, never serialized.
     */
    private transient String decryptedGroupKey;

    public Secret() {
    }

    /**
     * Copies only the id, encrypted client data and users. Critical data, king and the key map
     * stay null, and the group path is dropped.
     */
    public Secret(SecretToPath secretToPath) {
        this.secretId = secretToPath.getSecretId();
        this.encryptedClientData = secretToPath.getEncryptedClientData();
        // The same list object as in the listing entry, not a copy.
        this.users = secretToPath.getUsers();
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getEncryptedClientData() {
        return encryptedClientData;
    }

    public String getEncryptedCriticalData() {
        return encryptedCriticalData;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<String> getHiddenGroups() {
        return hiddenGroups;
    }

    public void setHiddenGroups(List<String> hiddenGroups) {
        this.hiddenGroups = hiddenGroups;
    }

    public List<String> getUsers() {
        return users;
    }

    public String getKing() {
        return king;
    }

    public Map<String, String> getGroupIdToPublicKeyMap() {
        return groupIdToPublicKeyMap;
    }

    public void setGroupIdToPublicKeyMap(Map<String, String> groupIdToPublicKeyMap) {
        this.groupIdToPublicKeyMap = groupIdToPublicKeyMap;
    }

    public void setDecryptedGroupKey(String decryptedGroupKey) {
        this.decryptedGroupKey = decryptedGroupKey;
    }
}
