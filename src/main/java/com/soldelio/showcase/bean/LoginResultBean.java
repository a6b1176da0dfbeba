/*
 * Holds the values a login returns as plain fields with accessors, and does no work of its own:
 * each method only reads or writes one field. Booleans start false, ints 0 and Strings null until
 * a setter runs, so a reader cannot tell an unset flag from a false one. Several fields can be set
 * but not read back, because this class declares no getter for them. ShowcaseDB does not import
 * this class; the login row it stores is a LoginUserBean.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable result of a login: the session and the account that the server returned.
 */
public class LoginResultBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -3196725921109904760L;

    private String sessionId;

    /**
     * needUpdateData and needUpdateSkin each have an is-getter and a setter, so both can be read
     * back after they are set.
     */
    private boolean needUpdateData;

    private boolean needUpdateSkin;

    /**
     * Only setNeedSyncAll is declared for this flag, so it can be stored but not read back through
     * an accessor of this class.
     */
    private boolean needSyncAll;

    private String email;

    private String companyName;

    private String companyLink;

    /**
     * A plain int that is 0 until set; this class gives its values no meaning and does not check
     * their range.
     */
    private int userAccess;

    private String account;

    private String clientId;

    private String deviceId;

    /**
     * deviceToken, discount, locked, phone, username, vendorGroupId and vendorStateId are, like
     * needSyncAll, set-only in this class.
     */
    private String deviceToken;

    private String discount;

    private boolean locked;

    private String password;

    private String phone;

    /**
     * The setter is named setUsername, with a lower-case n.
     */
    private String username;

    private int vendorGroupId;

    private int vendorId;

    private int vendorStateId;

    private String version;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isNeedUpdateData() {
        return needUpdateData;
    }

    public void setNeedUpdateData(boolean needUpdateData) {
        this.needUpdateData = needUpdateData;
    }

    public boolean isNeedUpdateSkin() {
        return needUpdateSkin;
    }

    public void setNeedUpdateSkin(boolean needUpdateSkin) {
        this.needUpdateSkin = needUpdateSkin;
    }

    public void setNeedSyncAll(boolean needSyncAll) {
        this.needSyncAll = needSyncAll;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLink() {
        return companyLink;
    }

    public void setCompanyLink(String companyLink) {
        this.companyLink = companyLink;
    }

    public int getUserAccess() {
        return userAccess;
    }

    public void setUserAccess(int userAccess) {
        this.userAccess = userAccess;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVendorGroupId(int vendorGroupId) {
        this.vendorGroupId = vendorGroupId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorStateId(int vendorStateId) {
        this.vendorStateId = vendorStateId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
