/*
 * Carries the fields of a request for one group: user, group and device ids, plus a critical-data
 * flag. The class has only setters, so nothing in it reads the values back.
 */
package com.bravavo.vaultxpm.model;

/**
 * Request for one group with its access list.
 */
public class GetGroupRequest {
    private String userId;
    private String groupId;
    private boolean includeCriticalData;
    private String deviceId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIncludeCriticalData(boolean includeCriticalData) {
        this.includeCriticalData = includeCriticalData;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
