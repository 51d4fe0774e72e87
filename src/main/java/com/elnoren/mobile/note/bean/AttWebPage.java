package com.elnoren.mobile.note.bean;

/**
 * The web page attached to an online lesson.
 */
public class AttWebPage {
}
