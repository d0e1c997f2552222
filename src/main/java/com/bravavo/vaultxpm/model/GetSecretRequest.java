/*
 * Carries a request for one secret: user and device ids, a numeric secret id and the critical-data
 * flag. The class only sets them.
 */
package com.bravavo.vaultxpm.model;

/**
 * Request for one secret; includeCriticalData asks for the encrypted critical data too.
 */
public class GetSecretRequest {
    private String userId;
    /**
     * An int here, while Secret keeps its secretId as a String.
     */
    private int secretId;
    private String deviceId;
    private boolean includeCriticalData;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSecretId(int secretId) {
        this.secretId = secretId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIncludeCriticalData(boolean includeCriticalData) {
        this.includeCriticalData = includeCriticalData;
    }
}
