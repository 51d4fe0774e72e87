/*
 * A team member of a course, read only through its user id.
 */
package com.elnoren.mobile.fanya;

/** A teacher or assistant of a course's team. */
public class CourseTeacher {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
