package com.bravavo.vaultxpm.model;

/**
 * Base of the requests and responses that carry a transaction id and the device id.
 */
public class VaultRPC {
    private String transactionId;
    private String deviceId;

    /**
     * The no-arg form leaves both ids null; only deviceId can be set afterwards.
     */
    public VaultRPC() {
    }

    public VaultRPC(String transactionId, String deviceId) {
        this.transactionId = transactionId;
        this.deviceId = deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
