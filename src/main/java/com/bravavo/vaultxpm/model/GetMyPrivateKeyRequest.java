/*
 * Request for fetching the caller's encrypted private key. It names a user and a device and sends
 * a login token with its signature. It does not extend VaultRPC and has only the implicit
 * no-argument constructor, so every field comes from a setter.
 */
package com.bravavo.vaultxpm.model;

public class GetMyPrivateKeyRequest {
    private String userId;
    /**
     * Held as a String rather than a boolean, so any text is accepted, and toString prints it
     * without quotes.
     */
    private String automatic;
    private String deviceId;
    private String loginToken;
    private String loginTokenSignature;

    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAutomatic() {
		return automatic;
	}

	public void setAutomatic(String automatic) {
		this.automatic = automatic;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getLoginTokenSignature() {
		return loginTokenSignature;
	}

	public void setLoginTokenSignature(String loginTokenSignature) {
		this.loginTokenSignature = loginTokenSignature;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
    public String toString() {
        return "GetMyPrivateKeyRequest{" +
                "userId='" + userId + '\'' +
                ", automatic=" + automatic +
                ", deviceId='" + deviceId + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", loginTokenSignature='" + loginTokenSignature + '\'' +
                '}';
    }

}
