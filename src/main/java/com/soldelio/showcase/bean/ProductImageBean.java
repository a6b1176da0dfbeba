/*
 * Serializable image record with an id, a key id and key type, thumbnail and full addresses,
 * descriptions, and default, publish and ordering ints. Each getter and setter reads or writes one
 * field unchanged.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

public class ProductImageBean extends BaseBean implements Serializable {

    /**
     * Fixed serial id keeps serialized images compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -6018008716617105471L;

    private int imageID;

    /**
     * keyID and keyType are separate fields; nothing here checks that they fit together.
     */
    private int keyID;

    private String keyType;

    /**
     * Address strings are stored as given; this class neither checks nor resolves them.
     */
    private String thumbAddress;

    private String fullAddress;

    /**
     * An int rather than a boolean, starting at zero like the other int fields.
     */
    private int isDefault;

    private String imageShortDesc;

    private String imageDesc;

    private int imagePublish;

    /**
     * Only stored here; this class does not sort by it.
     */
    private int imageOrdering;

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getThumbAddress() {
        return thumbAddress;
    }

    public void setThumbAddress(String thumbAddress) {
        this.thumbAddress = thumbAddress;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getImageShortDesc() {
        return imageShortDesc;
    }

    public void setImageShortDesc(String imageShortDesc) {
        this.imageShortDesc = imageShortDesc;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public int getImagePublish() {
        return imagePublish;
    }

    public void setImagePublish(int imagePublish) {
        this.imagePublish = imagePublish;
    }

    public int getImageOrdering() {
        return imageOrdering;
    }

    public void setImageOrdering(int imageOrdering) {
        this.imageOrdering = imageOrdering;
    }

}
