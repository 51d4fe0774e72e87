/*
 * Response model for a class's teaching team: a result code plus separate teacher and assistant
 * lists, of which only the result has a setter.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

/** A class's teachers and assistants; result 1 when the list was read. */
public class TeacherListData {
    /**
     * Stays 0 until set, so a fresh object does not count as read; either list stays null if never
     * filled.
     */
    private int result;
    private List<StudentClassMember> teamTeacherData;
    private List<StudentClassMember> teamAssistantData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }
}
