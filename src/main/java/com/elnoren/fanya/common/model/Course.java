/*
 * Plain data holder for a course's id and the user's role in it.
 */
package com.elnoren.fanya.common.model;

/** A course; role is the user's role in it (1 = teacher). */
public class Course {
    public String id;
    public int role;
}
