/*
 * Response for reading one secret: the Secret object, the id of the group it is read through, that
 * group's key in encrypted form and a transaction id. It does not extend VaultRPC, so it holds its
 * own transaction id and has no device id.
 */
package com.bravavo.vaultxpm.model;

public class GetSecretResponse {
    private String encryptedGroupKey;
    private String groupId;
    /**
     * toString embeds the Secret's own toString.
     */
    private Secret secret;
    private String transactionId;

    public String getEncryptedGroupKey() {
		return encryptedGroupKey;
	}

	public void setEncryptedGroupKey(String encryptedGroupKey) {
		this.encryptedGroupKey = encryptedGroupKey;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Secret getSecret() {
		return secret;
	}

	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
    public String toString() {
        return "GetSecretResponse{" +
                "encryptedGroupKey='" + encryptedGroupKey + '\'' +
                ", groupId='" + groupId + '\'' +
                ", secret=" + secret +
                ", transactionId='" + transactionId + '\'' +
                '}';
    }
}
