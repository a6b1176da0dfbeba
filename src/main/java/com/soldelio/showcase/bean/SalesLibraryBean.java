/*
 * Wraps one library file bean with download and favourite flags, both false initially.
 */
package com.soldelio.showcase.bean;

public class SalesLibraryBean  extends BaseBean{
	public LibFileBean libFileBean = new LibFileBean();
	public boolean downloadStaus = false;
	public boolean favStatus = false;
}
