/*
 * An immutable pair of group id and flag, built by GroupManager from a loaded group and read by
 * GroupHelper.isGroupFlag.
 */
package lib.core.mobile.group.model;

/** A chat group as kept on the device; groupFlag 1 marks a group whose members the backend manages. */
public class GroupInfo {
    private final String id;
    private final int groupFlag;

    public GroupInfo(String id, int groupFlag) {
        this.id = id;
        this.groupFlag = groupFlag;
    }

    public String getId() {
        return id;
    }

    public int getGroupFlag() {
        return groupFlag;
    }
}
