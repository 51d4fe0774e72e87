/*
 * Immutable holder of one member's display name, set once by the constructor.
 */
package com.elnoren.mobile.conferencesw;

/**
 * A user's membership of the lesson's signalling channel, with the user's name as the contacts know
 * it (the uid where they know none).
 */
public class LessonMember {
    private final String username;

    public LessonMember(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
