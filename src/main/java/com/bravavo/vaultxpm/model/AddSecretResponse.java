/*
 * Response to adding a secret. It carries the VaultRPC transaction and device ids plus the numeric
 * id of the new secret, which stays 0 when the no-argument constructor is used.
 */
package com.bravavo.vaultxpm.model;

public class AddSecretResponse extends VaultRPC {
    private int secretId;

    public AddSecretResponse() {
    }

    public AddSecretResponse(String transactionId, String deviceId, int secretId) {
        super(transactionId, deviceId);
        this.secretId = secretId;
    }

    public int getSecretId() {
		return secretId;
	}

	public void setSecretId(int secretId) {
		this.secretId = secretId;
	}

	@Override
    public String toString() {
        return "AddSecretResponse{" +
                "secretId=" + secretId +
                '}';
    }
}
