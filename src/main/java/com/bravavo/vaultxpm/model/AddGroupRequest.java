/*
 * Request for creating a group. It carries the transaction and device ids it inherits from
 * VaultRPC, plus a name, public key, signature string, scope, auto-delete flag and an optional
 * list of ACL entries. The two constructors differ only in whether that list is supplied, and with
 * the shorter one acls stays null until setAcls is called. Values are stored as given, with no
 * checks.
 */
package com.bravavo.vaultxpm.model;

import java.util.List;

public class AddGroupRequest extends VaultRPC {
    private String name;
    private String publicKey;
    private String signatureString;
    private String scope;
    /**
     * Primitive boolean, so it is false when the no-argument constructor is used.
     */
    private boolean autoDelete;
    private List<ACL> acls;

    public AddGroupRequest() {
    }

    /**
     * Leaves acls null, so code that reads getAcls must handle a null list.
     */
    public AddGroupRequest(String transactionId, String deviceId, String name, String publicKey, 
            String signatureString, String scope, boolean autoDelete) {
        super(transactionId, deviceId);
        this.name = name;
        this.publicKey = publicKey;
        this.signatureString = signatureString;
        this.scope = scope;
        this.autoDelete = autoDelete;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getAcls.
     */
    public AddGroupRequest(String transactionId, String deviceId, String name, String publicKey, 
            String signatureString, String scope, boolean autoDelete, List<ACL> acls) {
        super(transactionId, deviceId);
        this.name = name;
        this.publicKey = publicKey;
        this.signatureString = signatureString;
        this.scope = scope;
        this.autoDelete = autoDelete;
        this.acls = acls;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getSignatureString() {
		return signatureString;
	}

	public void setSignatureString(String signatureString) {
		this.signatureString = signatureString;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public List<ACL> getAcls() {
		return acls;
	}

	public void setAcls(List<ACL> acls) {
		this.acls = acls;
	}

	@Override
    public String toString() {
        return "AddGroupRequest{" +
                "name='" + name + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", signatureString='" + signatureString + '\'' +
                ", scope='" + scope + '\'' +
                ", autoDelete=" + autoDelete +
                '}';
    }

}
