/*
 * A mutable contact record with plain accessors, plus a display name that falls back through
 * several fields.
 */
package com.elnoren.study.contacts;

/** A contact: a person's ids, names and ways to reach them. */
public class ContactPersonInfo {
    private String puid;
    private String uname;
    private String name;
    private String email;
    private String phone;
    private String pic;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    /** The name to show: the real name, else the user name, else the id. */
    public String getShowName() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        // Empty strings count as missing. For example, with name null and uname empty the puid is
        // returned, and that may itself be null.
        return uname != null && !uname.isEmpty() ? uname : puid;
    }
}
