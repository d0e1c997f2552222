/*
 * Plain data holder for one member's entry in a group's access list: a group key in encrypted
 * form, an access level, a public key and a member identity, all kept as strings. An instance can
 * be filled at construction or field by field through setters, and nothing here checks or
 * interprets the values.
 */
package com.bravavo.vaultxpm.model;

public class ACL {
    private String groupKeyEncryptedForMe;
    private String level;
    private String myPublicKey;
    private String memberIdentity;

    public ACL() {
    }

    /**
     * Assigns each argument to the field of the same name; a null argument leaves that field null,
     * just as the no-argument constructor does.
     */
    public ACL(String groupKeyEncryptedForMe, String level, 
    		String myPublicKey, String memberIdentity) {
        this.groupKeyEncryptedForMe = groupKeyEncryptedForMe;
        this.level = level;
        this.myPublicKey = myPublicKey;
        this.memberIdentity = memberIdentity;
    }

    public String getGroupKeyEncryptedForMe() {
		return groupKeyEncryptedForMe;
	}

	public void setGroupKeyEncryptedForMe(String groupKeyEncryptedForMe) {
		this.groupKeyEncryptedForMe = groupKeyEncryptedForMe;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMyPublicKey() {
		return myPublicKey;
	}

	public void setMyPublicKey(String myPublicKey) {
		this.myPublicKey = myPublicKey;
	}

	public String getMemberIdentity() {
		return memberIdentity;
	}

	public void setMemberIdentity(String memberIdentity) {
		this.memberIdentity = memberIdentity;
	}

	@Override
    public String toString() {
        return "ACL{" +
                "groupKeyEncryptedForMe='" + groupKeyEncryptedForMe + '\'' +
                ", level='" + level + '\'' +
                ", memberIdentity='" + memberIdentity + '\'' +
                ", myPublicKey='" + myPublicKey + '\'' +
                '}';
    }

}
