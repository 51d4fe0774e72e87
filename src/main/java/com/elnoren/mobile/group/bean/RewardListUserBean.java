/*
 * One entry of a note's reward list: the rewarding user's ids, photo, school, sex and fee. Only
 * the name can be read back here.
 */
package com.elnoren.mobile.group.bean;

/**
 * A user who rewarded a note.
 */
public class RewardListUserBean {
    private int uid;
    private String name;
    private String fid;
    private String photo;
    private String puid;
    private String schoolName;
    private int sex;
    /**
     * Kept as text, exactly as it is set.
     */
    private String fee;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
