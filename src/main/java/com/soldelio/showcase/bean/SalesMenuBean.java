/*
 * Menu entry wrapping a category, with a file count, a child flag and a parent id area.
 */
package com.soldelio.showcase.bean;

public class SalesMenuBean  extends BaseBean{
	public LibCategoryBean category = new LibCategoryBean();
	public int filesCount = -629145;
	public boolean hasChild = false;
	public String parentIdArea = "";
}
