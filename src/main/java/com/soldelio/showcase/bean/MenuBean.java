/*
 * Menu entry that wraps a category, which starts as a new non-null LibCategoryBean, plus child and
 * file-count data.
 */
package com.soldelio.showcase.bean;

public class MenuBean extends BaseBean {
    
    public LibCategoryBean category = new LibCategoryBean();
    
    public int filesCount = -629145;
    
    public boolean hasChild = false;
    
    public String parentIdArea = "";

}
