/*
 * Stores an account id, company id and password, packs them into one '|'-joined string and parses
 * them back; equality looks only at the company and account ids.
 */
package com.soldelio.showcase.bean;

public class ShortcutBean {
	private String accountID;
	private String companyID;
	private String password;
	
	public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getCompanyID() {
		return companyID;
	}
	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Null fields become the text "null": account "u1", company null and password "p" give
	 * "u1|null|p".
	 */
	public String getShortcutBean(){
		return accountID+"|"+companyID+"|"+password;
	}	
	/**
	 * '|' is escaped because split takes a regex. Trailing empty parts are dropped, so "a|b|"
	 * yields two parts and reading index 2 throws ArrayIndexOutOfBoundsException.
	 */
	public void setShortcutBean(String shortcutBeanStr){
		String shortbutbeanArr[] = shortcutBeanStr.split("\\|");
		this.accountID = shortbutbeanArr[0];
		this.companyID = shortbutbeanArr[1];
		this.password = shortbutbeanArr[2];
	}	
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof ShortcutBean){
			ShortcutBean sbb = (ShortcutBean)o;
			// The password is not compared, and a null id on this instance throws
			// NullPointerException.
			if(this.getCompanyID().equals(sbb.getCompanyID())&&this.getAccountID().equals(sbb.getAccountID())){
				return true;
			}
		}
		return false;
	}	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	
}
