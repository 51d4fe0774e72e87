/*
 * Read-only holder for one lesson plan: its id, name, course, plan content, creator id and name,
 * and creation and update times. It has only getters, so every field stays at its default until
 * the object is filled from data.
 */
package com.elnoren.mobile.note.bean;

/**
 * A lesson plan shown on the note page.
 */
public class LessonPlan {
    private int id;
    private String name;
    private String courseName;
    private String teachPlanContent;
    private int createUid;
    private String createName;
    private long createTime;
    private long updateTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTeachPlanContent() {
        return teachPlanContent;
    }

    public int getCreateUid() {
        return createUid;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
