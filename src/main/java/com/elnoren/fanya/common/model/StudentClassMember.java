/*
 * Carries one team member's user id; the code offers only a getter.
 */
package com.elnoren.fanya.common.model;

/** A member of a class's teaching team. */
public class StudentClassMember {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
