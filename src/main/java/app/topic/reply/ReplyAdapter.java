/*
 * Binds each TopicReply in the items to a NoteReplyItem row. A row's parent is found by walking
 * back through the replies just before it. In folded mode a child row collapses unless its parent
 * is in the unfolded set, and each top-level row gets a fold control counting its second_data.
 * Every setter rebinds all rows.
 */
package app.topic.reply;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.widget.recycler.adapter.base.RecyclerListAdapter;

/**
 * The reply rows of a topic's list. Each TopicReply item is a NoteReplyItem: a reply, or a
 * second-level reply when it stands in the second_data of the reply before it. Decides what the
 * user may do on each (read-only list, replying, editing their own reply, deleting) and, in
 * LIST_MODE_FOLDED, hides second-level replies until their reply is unfolded.
 */
public abstract class ReplyAdapter extends RecyclerListAdapter {

    /** Told of the action the user picked on one of their own replies: editing it. */
    public interface Listener {
        void onReplyAction(TopicReply reply);
    }

    public static final int LIST_MODE_ALL = 0;
    public static final int LIST_MODE_FOLDED = 1;
    protected static final int TYPE_REPLY = 100;

    /**
     * Besides passing row events on, this listener takes over the footer tap from the base adapter
     * and hears each fold and unfold.
     */
    private NoteReplyItem.ReplyItemListener replyItemListener;
    private Listener listener;
    private UserAuth userAuth;
    private boolean readOnly;
    private boolean replyEnabled = true;
    private int listMode = LIST_MODE_ALL;
    /**
     * Top-level replies the user has opened, matched by TopicReply's equals and hashCode; the set
     * survives mode changes, so returning to folded mode keeps them open.
     */
    private final Set<TopicReply> unfolded = new HashSet<>();

    protected ReplyAdapter(List<Parcelable> items) {
        super(items);
    }

    /** The images of a reply were tapped. */
    protected abstract void onImagesSelected(List<String> images, int position);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setReplyItemListener(NoteReplyItem.ReplyItemListener replyItemListener) {
        this.replyItemListener = replyItemListener;
    }

    /** Which replies the user may delete besides their own (ReplyAuth delete 1: all). */
    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
        notifyDataSetChanged();
    }

    /** A read-only list shows no actions on its replies. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    /** Whether tapping a reply (or its reply button) answers it. */
    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
        notifyDataSetChanged();
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
        notifyDataSetChanged();
    }

    @Override
    protected void onFooterClick() {
        // With a reply-item listener set, the footer tap goes only to it, and the base class's
        // failure reset and load-more request are skipped.
        if (replyItemListener != null) {
            replyItemListener.onLoadMoreReplies();
        } else {
            super.onFooterClick();
        }
    }

    protected RecyclerView.ViewHolder onCreateReplyHolder(ViewGroup parent) {
        final NoteReplyItem item = new NoteReplyItem(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tapped view's tag is cast to Integer as the image's index and passed along with all
        // of the row's image urls.
        item.setOnImageClickListener(v -> onImagesSelected(item.getImageUrls(), (Integer) v.getTag()));
        // The reply and position are read when the tap happens, so a recycled row folds the reply
        // it is bound to at that moment.
        item.setOnFoldClickListener(v -> toggleFold(item.getReply(), item.getPosition()));
        return new RecyclerView.ViewHolder(item) {
        };
    }

    protected void onBindReplyHolder(RecyclerView.ViewHolder holder, int index) {
        NoteReplyItem item = (NoteReplyItem) holder.itemView;
        TopicReply reply = (TopicReply) items.get(index);
        TopicReply parent = parentOf(index);
        boolean folded = parent != null && listMode == LIST_MODE_FOLDED && !unfolded.contains(parent);
        item.setVisibility(folded ? View.GONE : View.VISIBLE);
        // Height 0 as well as GONE, so a folded child row takes no space in the list.
        item.getLayoutParams().height = folded ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        Account account = AccountManager.getInstance().getAccount();
        // The reply counts as the user's when its creator id, as a string, equals the account uid;
        // with no account, no reply counts as the user's.
        boolean mine = account != null && String.valueOf(reply.getCreater_id()).equals(account.getUid());
        ReplyAuth auth = userAuth == null ? null : userAuth.getReplyAuth();
        item.setListeners(replyItemListener, listener);
        // The last flag, whether deleting is offered, is true for the user's own replies and, when
        // the ReplyAuth's delete is 1, for every reply.
        item.bind(reply, parent, index, readOnly, replyEnabled, mine, mine || auth != null && auth.getDelete() == 1);
        int children = reply.getSecond_data() == null ? 0 : reply.getSecond_data().size();
        // The fold count goes only to top-level rows in folded mode; a reply with three
        // second_data entries shows a fold for 3, and every other row gets 0.
        item.setFold(listMode == LIST_MODE_FOLDED && parent == null ? children : 0, unfolded.contains(reply));
    }

    /** The reply whose second_data holds the reply at index, or null for a top-level reply. */
    private TopicReply parentOf(int index) {
        Parcelable reply = items.get(index);
        // The walk stops at the first item that is not a TopicReply, so a parent is only searched
        // for among the replies directly before index.
        for (int i = index - 1; i >= 0 && items.get(i) instanceof TopicReply; i--) {
            List<TopicReply> children = ((TopicReply) items.get(i)).getSecond_data();
            if (children != null && children.contains(reply)) {
                return (TopicReply) items.get(i);
            }
        }
        return null;
    }

    private void toggleFold(TopicReply reply, int position) {
        // remove returning true means the reply was open, so it closes and onReplyCollapse fires;
        // otherwise it opens and onReplyExpand fires.
        if (unfolded.remove(reply)) {
            if (replyItemListener != null) {
                replyItemListener.onReplyCollapse(reply, position);
            }
        } else {
            unfolded.add(reply);
            if (replyItemListener != null) {
                replyItemListener.onReplyExpand(reply, position);
            }
        }
        notifyDataSetChanged();
    }
}
