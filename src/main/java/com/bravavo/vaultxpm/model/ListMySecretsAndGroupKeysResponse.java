/*
 * Response listing a user's secrets and groups. It holds string-keyed maps of SecretToPath and
 * GroupInfo entries, a list of user strings for autocompletion and an organizations map. Each
 * collection is held and returned by reference, and any that is never set stays null.
 */
package com.bravavo.vaultxpm.model;

import java.util.List;
import java.util.Map;

public class ListMySecretsAndGroupKeysResponse {
    private String myUserId;
    private Map<String, SecretToPath> secretToPath;
    private Map<String, GroupInfo> groups;
    private List<String> autocompleteUsers;
    /**
     * Raw Map with no type parameters, so its entries are unchecked and callers must cast keys and
     * values themselves.
     */
    private Map organizations;

    public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public Map<String, SecretToPath> getSecretToPath() {
		return secretToPath;
	}

	public void setSecretToPath(Map<String, SecretToPath> secretToPath) {
		this.secretToPath = secretToPath;
	}

	public Map<String, GroupInfo> getGroups() {
		return groups;
	}

	public void setGroups(Map<String, GroupInfo> groups) {
		this.groups = groups;
	}

	public List<String> getAutocompleteUsers() {
		return autocompleteUsers;
	}

	public void setAutocompleteUsers(List<String> autocompleteUsers) {
		this.autocompleteUsers = autocompleteUsers;
	}

	public Map getOrganizations() {
		return organizations;
	}

	public void setOrganizations(Map organizations) {
		this.organizations = organizations;
	}

	/**
	 * Prints every map and list through its own toString, so the output grows with the number of
	 * entries.
	 */
	@Override
    public String toString() {
        return "ListMySecretsAndGroupKeysResponse{" +
                "myUserId='" + myUserId + '\'' +
                ", secretToPath=" + secretToPath +
                ", groups=" + groups +
                ", autocompleteUsers=" + autocompleteUsers +
                ", organizations=" + organizations +
                '}';
    }
}
