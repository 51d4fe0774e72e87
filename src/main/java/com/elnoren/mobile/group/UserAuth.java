/*
 * Groups the user's permissions on a note with the permissions on its replies, as one Serializable
 * value.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * What the user may do with a note and with its replies.
 */
public class UserAuth implements Serializable {
    /**
     * Either part stays null when it is never set.
     */
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }
}
