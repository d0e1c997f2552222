/*
 * Request naming a user id and a device id for listing that user's secrets and group keys. It does
 * not extend VaultRPC and is filled through setters only.
 */
package com.bravavo.vaultxpm.model;

public class ListMySecretsAndGroupKeysRequest {
    private String myUserId;
    private String deviceId;

    public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	@Override
    public String toString() {
        return "ListMySecretsAndGroupKeysRequest{" +
                "myUserId='" + myUserId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
