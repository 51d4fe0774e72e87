/*
 * A holder for a note's id, title, creator, image URLs and share URL. It has setters only, so its
 * fields are read only when it is serialized, such as into a Resource's content.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A note as the content of a forwarded resource.
 */
public class ResNote {
    private String cid;
    private String title;
    private String createrId;
    private String createrName;
    private List<String> imgs;
    private String shareUrl;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
