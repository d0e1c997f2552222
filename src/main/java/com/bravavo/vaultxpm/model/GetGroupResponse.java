package com.bravavo.vaultxpm.model;

import java.util.List;

/**
 * A group as GetGroup returns it. EditGroup takes the same object back with its acls
 * extended and deviceId set.
 */
public class GetGroupResponse {
    private String groupId;
    private String name;
    private String publicKey;
    private boolean autoDelete;
    /**
     * Only acls and deviceId can be reached here. All other fields go back to EditGroup exactly as
     * GetGroup returned them.
     */
    private List<ACL> acls;
    private String deviceId;

    public List<ACL> getAcls() {
        return acls;
    }

    public void setAcls(List<ACL> acls) {
        this.acls = acls;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
