/*
 * Request for removing a secret. It names the user, an optional group id and the int secret id.
 * One constructor also sets the VaultRPC transaction and device ids, while the other calls the
 * parent's no-argument constructor implicitly.
 */
package com.bravavo.vaultxpm.model;

public class RemoveSecretRequest extends VaultRPC {
    private String myUserId;
    /**
     * Boxed Integer, so unlike the primitive secretId it can hold null; both constructors
     * overwrite the null initializer.
     */
    private Integer groupId = null;
    private int secretId;

    public RemoveSecretRequest(String myUserId, Integer groupId, int secretId) {
        this.myUserId = myUserId;
        this.groupId = groupId;
        this.secretId = secretId;
    }

    public RemoveSecretRequest(String transactionId, String deviceId, String myUserId, 
            Integer groupId, int secretId) {
        super(transactionId, deviceId);
        this.myUserId = myUserId;
        this.groupId = groupId;
        this.secretId = secretId;
    }

    public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public int getSecretId() {
		return secretId;
	}

	public void setSecretId(int secretId) {
		this.secretId = secretId;
	}

	@Override
    public String toString() {
        return "RemoveSecretRequest{" +
                "myUserId='" + myUserId + '\'' +
                ", groupId=" + groupId +
                ", secretId=" + secretId +
                '}';
    }

}
