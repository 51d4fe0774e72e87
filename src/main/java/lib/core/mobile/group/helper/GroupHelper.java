/*
 * Both checks read groupFlag, one from a stored GroupInfo and one from the JSON extension of an
 * EMGroup.
 */
package lib.core.mobile.group.helper;

import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

import lib.core.mobile.group.model.GroupInfo;

/** Reads a chat group's flag: 1 when its members are managed by the backend. */
public class GroupHelper {

    public static boolean isGroupFlag(GroupInfo group) {
        return group.getGroupFlag() == 1;
    }

    public static boolean isEmGroupFlag(EMGroup group) {
        return flagOf(group) == 1;
    }

    /**
     * A null group or extension, or text that is not JSON, yields 0, as does a missing groupFlag;
     * for example, {"groupFlag":1} gives 1.
     */
    static int flagOf(EMGroup group) {
        try {
            return new JSONObject(group.getExtension()).optInt("groupFlag");
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }
}
