/*
 * Login token data: an email, a time in milliseconds, a nonce, a two-factor verification flag and
 * an extension id. The only constructor needs all five values, so there is no no-argument
 * constructor and every instance starts fully set. Setters allow each value to be changed later.
 */
package com.bravavo.vaultxpm.model;

public class LoginToken {
    private String email;
    /**
     * Primitive long, so it can never be null; nothing here checks that it is positive or recent.
     */
    private long timestampMs;
    private String nonce;
    /**
     * The false initializer is always overwritten by the single constructor, so it has no effect.
     */
    private boolean twoFactorAuthVerified = false;

    private String extensionId;

    public LoginToken(String email, long timestampMs, String nonce,
            boolean twoFactorAuthVerified, String extensionId) {
        this.email = email;
        this.timestampMs = timestampMs;
        this.nonce = nonce;
        this.twoFactorAuthVerified = twoFactorAuthVerified;
        this.extensionId = extensionId;
    }

    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getTimestampMs() {
		return timestampMs;
	}

	public void setTimestampMs(long timestampMs) {
		this.timestampMs = timestampMs;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public boolean isTwoFactorAuthVerified() {
		return twoFactorAuthVerified;
	}

	public void setTwoFactorAuthVerified(boolean twoFactorAuthVerified) {
		this.twoFactorAuthVerified = twoFactorAuthVerified;
	}

	public String getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(String extensionId) {
		this.extensionId = extensionId;
	}

	@Override
    public String toString() {
        return "LoginToken{" +
                "email='" + email + '\'' +
                ", timestampMs=" + timestampMs +
                ", nonce='" + nonce + '\'' +
                ", twoFactorAuthVerified=" + twoFactorAuthVerified +
                ", extensionId='" + extensionId + '\'' +
                '}';
    }

}
