package com.elnoren.study.account;

public class Account {
    private String uid;
    private String puid;
    private String name;

    public Account(String uid, String puid, String name) {
        this.uid = uid;
        this.puid = puid;
        this.name = name;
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
}
