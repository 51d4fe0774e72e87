package com.elnoren.mobile.note.bean;

/** A web page attached to a lesson (the lesson keeps it as handed in). */
public class AttWebPage {
}
