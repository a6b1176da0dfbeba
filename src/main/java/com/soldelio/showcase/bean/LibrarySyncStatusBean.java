/*
 * Status record for a library sync: an id, a status code, separate int markers for icon,
 * attribute, tag, category and file updates, and strings for key ids, device, client and table
 * type. It neither extends BaseBean nor implements Serializable, and every accessor stores or
 * returns its field unchanged.
 */
package com.soldelio.showcase.bean;

public class LibrarySyncStatusBean {

    private int id;

    /**
     * The update markers are plain ints starting at zero; nothing here limits them to 0 and 1 or
     * ties them to each other.
     */
    private int iconUpdate;

    private int attrUpdate;

    private int status;

    private int tagUpdate;

    private int cateUpdate;

    private int fileUpdate;

    /**
     * Kept as one String; this class does not split or parse it.
     */
    private String keyIDS;

    /**
     * The three identifier strings start null and are never given a default here.
     */
    private String deviceID;

    private String clientID;

    private String tableType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconUpdate() {
        return iconUpdate;
    }

    public void setIconUpdate(int iconUpdate) {
        this.iconUpdate = iconUpdate;
    }

    public int getAttrUpdate() {
        return attrUpdate;
    }

    public void setAttrUpdate(int attrUpdate) {
        this.attrUpdate = attrUpdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTagUpdate() {
        return tagUpdate;
    }

    public void setTagUpdate(int tagUpdate) {
        this.tagUpdate = tagUpdate;
    }

    public int getCateUpdate() {
        return cateUpdate;
    }

    public void setCateUpdate(int cateUpdate) {
        this.cateUpdate = cateUpdate;
    }

    public int getFileUpdate() {
        return fileUpdate;
    }

    public void setFileUpdate(int fileUpdate) {
        this.fileUpdate = fileUpdate;
    }

    public String getKeyIDS() {
        return keyIDS;
    }

    public void setKeyIDS(String keyIDS) {
        this.keyIDS = keyIDS;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

}
