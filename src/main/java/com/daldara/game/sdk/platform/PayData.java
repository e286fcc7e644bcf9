/*
 * Mutable bean for one purchase: the game's order number, the product, the price, and the buying
 * role's server and role details. The game fills it and hands it to IPlatformSdk.payPlatformSdk,
 * whose listener reports 6 paid, 7 cancelled or 8 failed in QuickSdkImplTest.
 */
package com.daldara.game.sdk.platform;

/**
 * One purchase as the game asks for it; QuickSdkImpl turns it into the platform's order and role info.
 */
public class PayData {
    /** 游戏订单号 */
    private String boRanOrderNum;
    /** 商品ID */
    private String productId;
    /** 商品名称 */
    private String productName;
    /** 商品描述 */
    private String productDec;
    /** 金额 */
    private double money;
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

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    /**
     * QuickSdkImplTest expects this number on the platform order both as its CP order ID and as
     * its extra parameters, e.g. "order-1" in both.
     */
    public void setBoRanOrderNum(String boRanOrderNum) {
        this.boRanOrderNum = boRanOrderNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * An empty name is not sent as is: the test expects the platform order's goods name to fall
     * back to productDec, e.g. "" becomes "60 gems".
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDec() {
        return productDec;
    }

    public void setProductDec(String productDec) {
        this.productDec = productDec;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Stored as a double with no rounding here; a value of 6.0 is expected unchanged as the
     * platform order's amount.
     */
    public void setMoney(double money) {
        this.money = money;
    }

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

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
