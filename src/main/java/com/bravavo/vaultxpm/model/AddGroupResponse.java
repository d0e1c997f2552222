package com.bravavo.vaultxpm.model;

/**
 * The id of the group AddGroup created.
 */
public class AddGroupResponse {
    /**
     * Set from the response JSON; stays 0 when the response has no groupId.
     */
    private int groupId;

    public int getGroupId() {
        return groupId;
    }
}
