/*
 * Response to a private key request. It holds the user id, the private key in encrypted form, a
 * device key string and an unsigned login token, plus two flags: one asks for a password change at
 * the next login and one marks the user as verified. The six-argument constructor sets every field
 * at once, while the no-argument one leaves the strings null and both flags false. No field is
 * derived from another.
 */
package com.bravavo.vaultxpm.model;

public class GetMyPrivateKeyResponse {
    private String myUserId;
    private String encryptedPrivateKey;
    /**
     * The explicit false matches the boolean default, so it only matters for the no-argument
     * constructor.
     */
    private boolean changePasswordOnNextLogin = false;
    private boolean verified;
    private String deviceKeyString;
    private String unsignedLoginToken;

    public GetMyPrivateKeyResponse() {
    }

    /**
     * The parameter order differs from the field order: unsignedLoginToken comes before
     * deviceKeyString. Swapping those two string arguments would still compile but would store
     * each value in the other field.
     */
    public GetMyPrivateKeyResponse(String myUserId, String encryptedPrivateKey, boolean changePasswordOnNextLogin, 
            boolean verified, String unsignedLoginToken, String deviceKeyString) {
        this.myUserId = myUserId;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.changePasswordOnNextLogin = changePasswordOnNextLogin;
        this.verified = verified;
        this.unsignedLoginToken = unsignedLoginToken;
        this.deviceKeyString = deviceKeyString;
    }

    public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getEncryptedPrivateKey() {
		return encryptedPrivateKey;
	}

	public void setEncryptedPrivateKey(String encryptedPrivateKey) {
		this.encryptedPrivateKey = encryptedPrivateKey;
	}

	public boolean isChangePasswordOnNextLogin() {
		return changePasswordOnNextLogin;
	}

	public void setChangePasswordOnNextLogin(boolean changePasswordOnNextLogin) {
		this.changePasswordOnNextLogin = changePasswordOnNextLogin;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getUnsignedLoginToken() {
		return unsignedLoginToken;
	}

	public void setUnsignedLoginToken(String unsignedLoginToken) {
		this.unsignedLoginToken = unsignedLoginToken;
	}

	public String getDeviceKeyString() {
		return deviceKeyString;
	}

	public void setDeviceKeyString(String deviceKeyString) {
		this.deviceKeyString = deviceKeyString;
	}

	@Override
    public String toString() {
        return "GetMyPrivateKeyResponse{" +
                "myUserId='" + myUserId + '\'' +
                ", encryptedPrivateKey='" + encryptedPrivateKey + '\'' +
                ", changePasswordOnNextLogin=" + changePasswordOnNextLogin +
                ", verified=" + verified +
                ", deviceKeyString='" + deviceKeyString + '\'' +
                ", unsignedLoginToken='" + unsignedLoginToken + '\'' +
                '}';
    }

}
