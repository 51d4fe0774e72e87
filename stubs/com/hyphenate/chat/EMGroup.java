package com.hyphenate.chat;

/** Stand-in for the chat SDK's group (no registry serves the SDK): a group id and its extension text. */
public class EMGroup {
    private final String groupId;
    private final String extension;

    public EMGroup(String groupId, String extension) {
        this.groupId = groupId;
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getExtension() {
        return extension;
    }
}
