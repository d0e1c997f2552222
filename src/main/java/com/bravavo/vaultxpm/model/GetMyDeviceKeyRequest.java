/*
 * Carries the user and device ids that name whose device key set is wanted.
 */
package com.bravavo.vaultxpm.model;

/**
 * Request for this device's key set.
 */
public class GetMyDeviceKeyRequest {
    private String userId;
    private String deviceId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
