package com.elnoren.mobile.group;

/**
 * The backend's answer to praising a reply.
 */
public class PraiseReplyResult {
}
