package com.elnoren.mobile.conferencesw;

/** A user's membership of the lesson's signalling channel: the name the user is known by there. */
public class LessonMember {
    private final String username;

    public LessonMember(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
