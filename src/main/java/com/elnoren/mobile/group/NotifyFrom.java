/*
 * Labels the origin of a change notice; only the topic body is defined.
 */
package com.elnoren.mobile.group;

/**
 * Which part of the app a change notice comes from.
 */
public enum NotifyFrom {
    TOPICBODY
}
