/*
 * Carries one sync result: a list of files, a list of categories and a status bean, each set and
 * read as a whole reference.
 */
package com.soldelio.showcase.bean;

import java.util.List;

public class LibrarySyncResultBean extends BaseBean {

    /**
     * The lists have no default, so they stay null until set, unlike LibCategoryBean's lazily
     * created child list.
     */
    private List<LibFileBean> libFileBeanList;

    private List<LibCategoryBean> libCategoryBeanList;

    private LibrarySyncStatusBean librarySyncStatusBean;

    public List<LibFileBean> getLibFileBeanList() {
        return libFileBeanList;
    }

    public void setLibFileBeanList(List<LibFileBean> libFileBeanList) {
        this.libFileBeanList = libFileBeanList;
    }

    public List<LibCategoryBean> getLibCategoryBeanList() {
        return libCategoryBeanList;
    }

    public void setLibCategoryBeanList(List<LibCategoryBean> libCategoryBeanList) {
        this.libCategoryBeanList = libCategoryBeanList;
    }

    public LibrarySyncStatusBean getLibrarySyncStatusBean() {
        return librarySyncStatusBean;
    }

    public void setLibrarySyncStatusBean(LibrarySyncStatusBean librarySyncStatusBean) {
        this.librarySyncStatusBean = librarySyncStatusBean;
    }

}
