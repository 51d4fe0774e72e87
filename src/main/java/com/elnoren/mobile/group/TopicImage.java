/*
 * An image attached to a reply or note. It carries both its remote url and a local file path, so a
 * viewer can prefer the file while it exists, and whether it is uploaded at original size, its
 * place in the list and the viewer's preview settings. It is passed between screens as a
 * Parcelable and as a Serializable list element.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.common.SerializedParcelable;

import com.fanzhou.common.PreviewConfig;

/**
 * An image of a reply or note, with how the image viewer may treat it.
 */
public class TopicImage extends SerializedParcelable {
    private String code;
    private String imgUrl;
    /**
     * A file on this device. TopicImageViewerActivity uses it only when it is non-empty and the
     * file still exists, and otherwise falls back to imgUrl.
     */
    private String localPath;
    /**
     * Whether to upload the file at original size; set and read here, with no effect in this class
     * itself.
     */
    private boolean uploadOriginal;
    private int position;
    private PreviewConfig config;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    /**
     * The Parcelable creator needed to read these back from a Parcel, built from the array
     * constructor.
     */
    public static final Creator<TopicImage> CREATOR = new Creator<>(TopicImage[]::new);
}
