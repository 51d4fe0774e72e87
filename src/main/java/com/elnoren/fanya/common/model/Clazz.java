/*
 * Plain data holder for one class and the course it belongs to; fields are public and set
 * directly.
 */
package com.elnoren.fanya.common.model;

/** A class of a course. */
public class Clazz {
    public String id;
    public String chatid;
    public String bbsid;
    public String name;
    public int isfiled;
    public Course course;
}
