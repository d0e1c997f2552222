package com.bravavo.vaultxpm.model;

/**
 * Request for one group with its access list.
 */
public class GetGroupRequest {
    private String userId;
    private String groupId;
    private boolean includeCriticalData;
    private String deviceId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isIncludeCriticalData() {
        return includeCriticalData;
    }

    public void setIncludeCriticalData(boolean includeCriticalData) {
        this.includeCriticalData = includeCriticalData;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
