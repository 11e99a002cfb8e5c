/*
 * Plain bean for one row of the DownloadFileModel table: each private field is the column of the
 * same name, and each is read and written through its own getter and setter. Implementing
 * Serializable lets a whole record go through Java object serialization.
 */
package com.daltetia.greece.model;

import java.io.Serializable;

/**
 * One downloaded file, stored in the DownloadFileModel table and keyed by fileName.
 */
public class DownloadFileModel implements Serializable {
    /**
     * Nullable and not part of the key, so several rows may carry the same fileId.
     */
    private Integer fileId;
    private String title;
    private String subTitle;
    /**
     * Must be set before the row is stored: the column is TEXT NOT NULL, so it cannot hold null.
     */
    private String fileName;
    private String fileType;
    private String imageFile;
    private String modelName;
    private String audioFilePath;

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }
}
