/*
 * Holds vault state in memory for the whole process: the ordered list of secret identifiers,
 * secrets keyed by id, a user group id and a list of user addresses. getInstance creates the
 * single instance lazily and uses no synchronization. The getters return the live collections, so
 * callers that change them change the shared state, and adapters can resolve indexes against the
 * identifier list.
 */
package com.bravavo.vaultxpm.api;

import com.bravavo.vaultxpm.model.Secret;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecretManager {

    private static SecretManager mInstance;

    private List<SecretIdentifier> mSecretIdentifierList = new ArrayList<>();

    private Map<String, Secret> mSecretMap = new HashMap<>();

    private String mUserGroupId;

    private List<String> mUserList = new ArrayList<>();

    private SecretManager() {

    }

    public static SecretManager getInstance() {
        if (mInstance == null) {
            mInstance = new SecretManager();
        }
        return mInstance;
    }

    public void addSecretIdentifier(SecretIdentifier identifier) {
        if (mSecretIdentifierList != null) {
            mSecretIdentifierList.add(identifier);
        }
    }

    public List<SecretIdentifier> getSecretIdentifierList() {
        return mSecretIdentifierList;
    }

    public void putSecret(String secretId, Secret secret) {
        if (mSecretMap != null) {
            // put replaces any secret already stored under the same id.
            mSecretMap.put(secretId, secret);
        }
    }

    public Map<String, Secret> getSecretMap() {
        return mSecretMap;
    }

    public void setUserGroupId(String groupId) {
        this.mUserGroupId = groupId;
    }

    public String getUserGroupId() {
        return mUserGroupId;
    }

    public void addUsers(String addr) {
        // Duplicate addresses are not filtered out, and insertion order is kept.
        mUserList.add(addr);
    }

    public List<String> getUserList() {
        return mUserList;
    }
}
