package com.bravavo.vaultxpm.model;

import java.util.List;

/**
 * Lookup of public keys by user id and by group id.
 */
public class GetPublicKeyRequest {
    private List<String> userIds;
    private List<String> groupIds;
    private boolean addMissingUsers;
    private String deviceId;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public boolean isAddMissingUsers() {
        return addMissingUsers;
    }

    public void setAddMissingUsers(boolean addMissingUsers) {
        this.addMissingUsers = addMissingUsers;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
