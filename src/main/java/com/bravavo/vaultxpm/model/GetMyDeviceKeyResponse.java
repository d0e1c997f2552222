/*
 * Response carrying a device key string along with the VaultRPC transaction and device ids; its
 * only constructor needs all three values.
 */
package com.bravavo.vaultxpm.model;

public class GetMyDeviceKeyResponse extends VaultRPC {
    /**
     * Declared public and also exposed through a getter and setter, so it can be read or written
     * either way.
     */
    public String deviceKeyString;

    public GetMyDeviceKeyResponse(String transactionId, String deviceId, String deviceKeyString) {
        super(transactionId, deviceId);
        this.deviceKeyString = deviceKeyString;
    }

    public String getDeviceKeyString() {
		return deviceKeyString;
	}

	public void setDeviceKeyString(String deviceKeyString) {
		this.deviceKeyString = deviceKeyString;
	}

	@Override
    public String toString() {
        return "GetMyDeviceKeyResponse{" +
                "deviceKeyString='" + deviceKeyString + '\'' +
                '}';
    }
}
