/*
 * Request for editing a secret, named by an int secretId, with encrypted data grouped by group id
 * and a device id. It does not extend VaultRPC, so it holds its own deviceId and has no
 * transaction id.
 */
package com.bravavo.vaultxpm.model;

import java.util.Map;

public class EditSecretRequest {
    private int secretId;
    /**
     * The outer key is a group id; the inner map's string pairs are not interpreted here.
     */
    private Map<String, Map<String, String>> groupIdToEncryptedData;
    private String deviceId;

    public int getSecretId() {
		return secretId;
	}

	public void setSecretId(int secretId) {
		this.secretId = secretId;
	}

	public Map<String, Map<String, String>> getGroupIdToEncryptedData() {
		return groupIdToEncryptedData;
	}

	public void setGroupIdToEncryptedData(Map<String, Map<String, String>> groupIdToEncryptedData) {
		this.groupIdToEncryptedData = groupIdToEncryptedData;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
    public String toString() {
        return "EditSecretRequest{" +
                "secretId=" + secretId +
                ", groupIdToEncryptedData='" + groupIdToEncryptedData + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
