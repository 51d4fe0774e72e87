/*
 * The body of the course-team request: a result code and the teacher and assistant lists, filled
 * from the response rather than set in code.
 */
package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

/** A course's teaching team; result 1 when it was read. */
public class TeacherCourseManageResponse {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    /**
     * Either list stays null when the response doesn't carry it, so check before iterating.
     */
    public static class Data {
        private List<CourseTeacher> teamTeacherList;
        private List<CourseTeacher> teamAssistantList;

        public List<CourseTeacher> getTeamTeacherList() {
            return teamTeacherList;
        }

        public List<CourseTeacher> getTeamAssistantList() {
            return teamAssistantList;
        }
    }
}
