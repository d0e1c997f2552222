/*
 * Response that maps group ids and user ids to public key strings. It also lists the user ids
 * named in missingUsers and holds its own transaction id, because it does not extend VaultRPC.
 * Each collection is stored by reference and stays null if it is never set.
 */
package com.bravavo.vaultxpm.model;

import java.util.List;
import java.util.Map;

public class GetPublicKeyResponse {
    private Map<String, String> groupIdToPublicKey;
    private List<String> missingUsers;
    private Map<String, String> userIdToPublicKey;
    private String transactionId;

    public Map<String, String> getGroupIdToPublicKey() {
		return groupIdToPublicKey;
	}

	public void setGroupIdToPublicKey(Map<String, String> groupIdToPublicKey) {
		this.groupIdToPublicKey = groupIdToPublicKey;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller that changes it changes this
	 * response too.
	 */
	public List<String> getMissingUsers() {
		return missingUsers;
	}

	public void setMissingUsers(List<String> missingUsers) {
		this.missingUsers = missingUsers;
	}

	public Map<String, String> getUserIdToPublicKey() {
		return userIdToPublicKey;
	}

	public void setUserIdToPublicKey(Map<String, String> userIdToPublicKey) {
		this.userIdToPublicKey = userIdToPublicKey;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
    public String toString() {
        return "GetPublicKeyResponse{" +
                "groupIdToPublicKey=" + groupIdToPublicKey +
                ", missingUsers=" + missingUsers +
                ", userIdToPublicKey=" + userIdToPublicKey +
                ", transactionId='" + transactionId + '\'' +
                '}';
    }
}
