package com.elnoren.mobile;

/** Build facts of the app. */
public class StudyBuildConfig {
    /** The manifest's package. */
    public static final String APPLICATION_ID = "com.elnoren.mobile";
}
