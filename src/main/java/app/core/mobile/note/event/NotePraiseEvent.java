/*
 * All four values are fixed at construction and read through getters. The list is kept as given,
 * so changing it after posting changes what subscribers see. Subscribers should check the type
 * before matching the cid.
 */
package app.core.mobile.note.event;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

/** Posted on EventBus by the praise page with an item's praise count and users; type 2 is a note, by its cid. */
public class NotePraiseEvent {
    private final String cid;
    private final int type;
    private final int count;
    private final List<PraiseUser> praiseUsers;

    public NotePraiseEvent(String cid, int type, int count, List<PraiseUser> praiseUsers) {
        this.cid = cid;
        this.type = type;
        this.count = count;
        this.praiseUsers = praiseUsers;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }
}
