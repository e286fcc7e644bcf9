/*
 * Bean of server and role fields that the game fills and passes to IPlatformSdk.commitGameRole;
 * nothing is checked and any field may stay null. QuickSdkImplTest expects the server ID, role ID,
 * name and level to be copied onto the platform's own role object, with uploadType alone setting
 * that object's create-role flag.
 */
package com.daldara.game.sdk.data.bean;

/**
 * The game's role data reported to the platform SDK (commitGameRole).
 */
public class GameRoleInfo {
    /** 服务器ID */
    private String serverId;
    /** 服务器名 */
    private String serverName;
    /** 角色Id */
    private String roleId;
    /** 角色名 */
    private String roleName;
    /** 角色等级 */
    private String roleLevel;
    /** 上报类型: 3 is passed on to the SDK as true, every other type as false */
    private int uploadType;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Level is text, so the caller passes a number already formatted, e.g. "12".
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }
}
