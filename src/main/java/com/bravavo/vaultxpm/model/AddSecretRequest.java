/*
 * Request for adding a secret. Next to the VaultRPC fields it holds the caller's user id, an
 * optional secret id, the owning group id, a hostname and two encrypted payloads. It has only the
 * implicit no-argument constructor, so every field is filled through setters.
 */
package com.bravavo.vaultxpm.model;

public class AddSecretRequest extends VaultRPC {
    private String myUserId;
    /**
     * Explicitly null by default. The id is a String here, while AddSecretResponse returns the new
     * id as an int.
     */
    private String secretId = null;
    private String ownerGroupId;
    private String hostname;
    private String encryptedClientData;
    private String encryptedCriticalData;

    public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getSecretId() {
		return secretId;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public String getOwnerGroupId() {
		return ownerGroupId;
	}

	public void setOwnerGroupId(String ownerGroupId) {
		this.ownerGroupId = ownerGroupId;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getEncryptedClientData() {
		return encryptedClientData;
	}

	public void setEncryptedClientData(String encryptedClientData) {
		this.encryptedClientData = encryptedClientData;
	}

	public String getEncryptedCriticalData() {
		return encryptedCriticalData;
	}

	public void setEncryptedCriticalData(String encryptedCriticalData) {
		this.encryptedCriticalData = encryptedCriticalData;
	}

	@Override
    public String toString() {
        // secretId and ownerGroupId are printed without quotes, unlike the other string fields.
        return "AddSecretRequest{" +
                "myUserId='" + myUserId + '\'' +
                ", secretId=" + secretId +
                ", ownerGroupId=" + ownerGroupId +
                ", hostname='" + hostname + '\'' +
                ", encryptedClientData='" + encryptedClientData + '\'' +
                ", encryptedCriticalData='" + encryptedCriticalData + '\'' +
                '}';
    }

}
