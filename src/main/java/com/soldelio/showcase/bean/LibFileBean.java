package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable sales library file; the public flags are worked out at run time.
 */
public class LibFileBean extends BaseBean implements Serializable {

    /**
     * A fixed id keeps objects written before a compatible field change readable.
     */
    private static final long serialVersionUID = 1876632572181650306L;

    private int id;

    private int categoryID;

    /**
     * The accessors are named getCorverImage and setCorverImage.
     */
    private String corverImage;

    /**
     * Kept as the String it is given; it is not parsed here.
     */
    private String date;

    private String description;

    private String fileName;

    /**
     * One unparsed String; callers split it.
     */
    private String info;

    private int ordering;

    private int published;

    private String title;

    /**
     * Any String is accepted; nothing checks it against a set of types.
     */
    private String type;

    /**
     * An int flag rather than a boolean; null in the files a sync brings, which carry none.
     */
    private Integer favorite;

    /**
     * These flags are not transient, so they are serialized with the object like the other fields.
     */
    public boolean isDownload;

    public boolean isNew;

    public boolean isUpdate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCorverImage() {
        return corverImage;
    }

    public void setCorverImage(String corverImage) {
        this.corverImage = corverImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * May return null; unboxing it into an int throws NullPointerException.
     */
    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

}
