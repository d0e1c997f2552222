/*
 * Carries the user ids and group ids whose public keys are looked up, a flag about missing users,
 * and the device id. Every field is only set, never read here.
 */
package com.bravavo.vaultxpm.model;

import java.util.List;

/**
 * Lookup of public keys by user id and by group id.
 */
public class GetPublicKeyRequest {
    private List<String> userIds;
    private List<String> groupIds;
    /**
     * Stays false unless setAddMissingUsers is called.
     */
    private boolean addMissingUsers;
    private String deviceId;

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setAddMissingUsers(boolean addMissingUsers) {
        this.addMissingUsers = addMissingUsers;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
