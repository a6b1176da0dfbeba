/*
 * Carries one stored login as plain fields with accessors: ShowcaseDB.saveUserInfo writes all
 * eight fields to showcase_login_user, and both getLoginUser overloads read a row back into a new
 * instance.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable record of the user last logged in to a company.
 */
public class LoginUserBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -3692030070762553288L;

    private String userName;

    /**
     * Stored as it is given; nothing is hashed here.
     */
    private String password;

    /**
     * The lookup value of both getLoginUser overloads in ShowcaseDB; the three-argument one also
     * compares userName and password with the stored values for exact equality.
     */
    private String clientId;

    private String deviceId;

    private String companyName;

    /**
     * A String, not a date: ShowcaseDB stores and returns it without parsing, so its format is
     * whatever the caller set.
     */
    private String lastLoginTime;

    private String email;

    private String companyLink;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyLink() {
        return companyLink;
    }

    public void setCompanyLink(String companyLink) {
        this.companyLink = companyLink;
    }

}
