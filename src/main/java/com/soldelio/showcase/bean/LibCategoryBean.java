/*
 * Category node with an id, name, ordering, published flag and parent id, plus a child list of the
 * same type so that categories can form a tree.
 */
package com.soldelio.showcase.bean;

import java.util.ArrayList;
import java.util.List;

public class LibCategoryBean extends BaseBean {
    private static final long serialVersionUID = 3L;
    /**
     * Starts at the shared MainTabBean.TabSwitcher.NONE value rather than zero, so an unset id can
     * be told apart from id zero.
     */
    private int id = MainTabBean.TabSwitcher.NONE;
    private String name;
    private int ordering;
    private int published;
    private int parentID;

    private List<LibCategoryBean> libCategoryBeanList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    /**
     * Static accessor that returns the class constant 3.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Creates an empty ArrayList on the first call, or after null was set, so the result is never
     * null and callers may add children straight into it.
     */
    public List<LibCategoryBean> getLibCategoryBean() {
        if (libCategoryBeanList == null)
            libCategoryBeanList = new ArrayList<LibCategoryBean>();
        return libCategoryBeanList;
    }

    public void setLibCategoryBean(List<LibCategoryBean> libCategoryBeanList) {
        this.libCategoryBeanList = libCategoryBeanList;
    }
}
