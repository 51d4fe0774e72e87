/*
 * An immutable record of a user's identity: the ids uid and puid, the display name, an optional
 * avatar URL and an optional school. The three-argument constructor leaves pic and schoolname
 * null.
 */
package com.elnoren.study.account;

public class Account {
    private String uid;
    private String puid;
    private String name;
    private String pic;
    private String schoolname;

    public Account(String uid, String puid, String name) {
        this(uid, puid, name, null, null);
    }

    /** pic: the avatar's URL; schoolname: the user's school. */
    public Account(String uid, String puid, String name, String pic, String schoolname) {
        this.uid = uid;
        this.puid = puid;
        this.name = name;
        this.pic = pic;
        this.schoolname = schoolname;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
