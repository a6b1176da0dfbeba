package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable record of a library file whose name changed, with the name and type of its old copy.
 */
public class LibFileUpdateBean extends BaseBean implements Serializable {

    /**
     * Fixed, so serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = -6921692654056874783L;

    /**
     * The key of the file in the library table; ShowcaseDB maps the stored updates by this id.
     */
    private int fileId;

    /**
     * Name and type of the copy already on the device; both are needed to find that file.
     */
    private String oldFileName;

    private String oldFileType;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getOldFileName() {
        return oldFileName;
    }

    public void setOldFileName(String oldFileName) {
        this.oldFileName = oldFileName;
    }

    public String getOldFileType() {
        return oldFileType;
    }

    public void setOldFileType(String oldFileType) {
        this.oldFileType = oldFileType;
    }

}
