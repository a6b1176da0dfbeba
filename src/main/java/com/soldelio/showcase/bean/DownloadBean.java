package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable description of one file download: where it comes from, where it goes and how many
 * bytes are already saved.
 */
public class DownloadBean extends BaseBean implements Serializable {

    /**
     * A fixed id keeps objects written before a compatible field change readable.
     */
    private static final long serialVersionUID = 4590918294016240934L;

    private int fileId;

    private String name;

    /**
     * This is kept apart from name, and nothing here derives one from the other.
     */
    private String fileName;

    private String downloadUrl;

    private String savePath;

    /**
     * Zero until set; callers treat a positive value as a download to resume.
     */
    private long downloadBytes;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

}
