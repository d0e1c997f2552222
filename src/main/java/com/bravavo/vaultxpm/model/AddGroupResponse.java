package com.bravavo.vaultxpm.model;

/**
 * The id of the group AddGroup created.
 */
public class AddGroupResponse {
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
