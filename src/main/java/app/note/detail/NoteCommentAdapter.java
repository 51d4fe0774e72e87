/*
 * Renders the whole note detail screen as one RecyclerView list on top of ReplyAdapter. The items
 * list mixes NoteDetailHeader, NoteText, NoteImage and AttachmentList entries with replies.
 * getListItemViewType maps each entry to a view type, onCreateListItemHolder builds the row and
 * onBindListItemHolder fills it; anything unrecognised falls through to the base class's reply
 * rows. The setters hold display state that the two header rows read at bind time, and most of
 * them call notifyDataSetChanged so the change shows at once. Content taps go to
 * NoteContentListener, sort taps to ReplyAdapterCallback and reply-image taps to
 * ItemActionListener.
 */
package app.note.detail;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;

import java.util.List;

import app.note.NoteContentListener;
import app.topic.reply.ReplyAdapter;
import lib.common.util.ImageLoadUtils;
import lib.core.ui.util.ScreenUtils;

/**
 * The note detail list: header views, then the items (the note's header row, its content blocks,
 * its attachments, the reply header with the sort switch, praise, rewards and reply and floor
 * counts, then the replies), then the load-more footer.
 */
public class NoteCommentAdapter extends ReplyAdapter {

    /** Told when the images of a reply are tapped: the images and the index of the one tapped. */
    public interface ItemActionListener {
        void onImagesSelected(List<String> images, int position);
    }

    /**
     * These are view type ids for this class's own rows; TYPE_REPLY from ReplyAdapter covers the
     * rest. onCreateListItemHolder treats every type from TYPE_TEXT up as a plain full-width row,
     * so text, image and attachments must stay numbered above the two header types.
     */
    private static final int TYPE_NOTE_HEADER = 0;
    private static final int TYPE_REPLY_HEADER = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_ATTACHMENTS = 4;

    /**
     * When set, this note replaces the one carried inside each NoteDetailHeader item for both
     * header rows (see noteOf).
     */
    private NoteInfo noteInfo;
    private ItemActionListener itemActionListener;
    private NoteContentListener contentListener;
    private ReplyAdapterCallback adapterCallback;
    /**
     * It starts true, so content taps report to the listener until the screen turns this off.
     */
    private boolean commentEnabled = true;
    private boolean sortEnabled = true;
    private boolean sortVisible = true;
    private int replyOrders;
    /**
     * This applies only while the note has no praise users; a praised note always shows the reply
     * header.
     */
    private int headerVisibility = View.VISIBLE;
    private int praiseVisibility = View.VISIBLE;
    /**
     * It defaults to GONE, so the floor count stays hidden until the screen asks for it.
     */
    private int floorVisibility = View.GONE;
    private int floorCount;
    private String rewardNames;
    private int rewardCount;
    /**
     * It defaults to 0, so the notebook name shows unless another page is set.
     */
    private int from;
    private String updateTime;

    public NoteCommentAdapter(List<Parcelable> items) {
        super(items);
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        // Rebinding every row matters because both header rows read the note.
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setContentListener(NoteContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setAdapterCallback(ReplyAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /** Whether tapping the note's content reports it to the content listener (to comment on it). */
    public void setCommentEnabled(boolean commentEnabled) {
        // No notify is needed: the tap lambdas read this field when tapped, so rows already bound
        // follow the new value at once.
        this.commentEnabled = commentEnabled;
    }

    /** The page the note was opened from; the note's notebook is named only when it is 0. */
    public void setFrom(int from) {
        this.from = from;
        notifyDataSetChanged();
    }

    /** The note's update time as the screen formats it, shown when the note brings no time text of its own. */
    public void setUpdateTime(String updateTime) {
        // There is no notify here; the new text appears only the next time the note header is
        // bound.
        this.updateTime = updateTime;
    }

    /** A disabled sort switch ignores taps (while the order is being changed). */
    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
        notifyDataSetChanged();
    }

    public void setSortVisible(boolean sortVisible) {
        this.sortVisible = sortVisible;
        notifyDataSetChanged();
    }

    /** The order the sort switch shows: 0 oldest first, else newest first. */
    public void setReplyOrders(int replyOrders) {
        this.replyOrders = replyOrders;
        notifyDataSetChanged();
    }

    /** Shows or hides the whole reply header row. */
    public void setHeaderVisibility(int headerVisibility) {
        this.headerVisibility = headerVisibility;
        notifyDataSetChanged();
    }

    public void setPraiseVisibility(int praiseVisibility) {
        this.praiseVisibility = praiseVisibility;
        notifyDataSetChanged();
    }

    public void setFloorVisibility(int floorVisibility) {
        this.floorVisibility = floorVisibility;
        notifyDataSetChanged();
    }

    public void setFloorCount(int floorCount) {
        this.floorCount = floorCount;
        notifyDataSetChanged();
    }

    /** The names of those who rewarded the note, and how many did. */
    public void setRewardNames(String rewardNames, int rewardCount) {
        this.rewardNames = rewardNames;
        this.rewardCount = rewardCount;
        notifyDataSetChanged();
    }

    @Override
    protected void onImagesSelected(List<String> images, int position) {
        // The base class calls this when a reply's images are tapped. Without a listener the tap
        // is dropped.
        if (itemActionListener != null) {
            itemActionListener.onImagesSelected(images, position);
        }
    }

    @Override
    protected int getListItemViewType(int index) {
        Parcelable item = items.get(index);
        if (item instanceof NoteDetailHeader) {
            // A header of type 0 is the note header; any other type value is the reply header. For
            // example, getType() == 1 gives TYPE_REPLY_HEADER.
            return ((NoteDetailHeader) item).getType() == 0 ? TYPE_NOTE_HEADER : TYPE_REPLY_HEADER;
        } else if (item instanceof NoteText) {
            return TYPE_TEXT;
        } else if (item instanceof NoteImage) {
            return TYPE_IMAGE;
        } else if (item instanceof AttachmentList) {
            return TYPE_ATTACHMENTS;
        }
        return TYPE_REPLY;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if (viewType == TYPE_REPLY) {
            // Reply rows come from the base class and return before the padding step below, so
            // they keep their own layout.
            return onCreateReplyHolder(parent);
        } else if (viewType == TYPE_NOTE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.note_comment_note_header, parent, false);
        } else if (viewType == TYPE_REPLY_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.note_comment_reply_header, parent, false);
            // The listener is attached once per holder and checks sortEnabled and adapterCallback
            // at tap time. So setSortEnabled(false) also blocks rows created earlier.
            view.findViewById(R.id.note_comment_sort).setOnClickListener(v -> {
                if (sortEnabled && adapterCallback != null) {
                    adapterCallback.toggleOrder();
                }
            });
        } else if (viewType == TYPE_IMAGE) {
            ImageView image = new ImageView(context);
            // Keeps the image's aspect ratio while its height wraps its content.
            image.setAdjustViewBounds(true);
            view = image;
        } else {
            // This branch serves both TYPE_TEXT and TYPE_ATTACHMENTS, which are plain TextViews
            // filled at bind.
            TextView text = new TextView(context);
            text.setTextColor(context.getResources().getColor(R.color.note_reply_item_text));
            view = text;
        }
        // Text, image and attachment rows get 12dp side padding and a third of it top and bottom,
        // and span the list's width. At density 2 that is 24px sides and 8px top and bottom. The
        // header layouts keep their own padding.
        if (viewType >= TYPE_TEXT) {
            int padding = ScreenUtils.dp2px(context, 12);
            view.setPadding(padding, padding / 3, padding, padding / 3);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the row's
        // contents are reached later through itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindListItemHolder(RecyclerView.ViewHolder holder, final int index) {
        Parcelable item = items.get(index);
        View view = holder.itemView;
        Context context = view.getContext();
        // The switch uses the holder's stored type, so a row is bound the way it was built.
        switch (holder.getItemViewType()) {
            case TYPE_NOTE_HEADER:
                bindNoteHeader(view, noteOf((NoteDetailHeader) item));
                break;
            case TYPE_REPLY_HEADER:
                bindReplyHeader(view, noteOf((NoteDetailHeader) item));
                break;
            case TYPE_TEXT:
                bindText((TextView) view, item, index);
                break;
            case TYPE_IMAGE:
                bindImage((ImageView) view, (NoteImage) item, index);
                break;
            case TYPE_ATTACHMENTS:
                // A null attachment list counts as 0 in the text.
                List<?> attachments = ((AttachmentList) item).getAttachmentList();
                ((TextView) view).setText(context.getString(R.string.note_comment_attachments,
                        attachments == null ? 0 : attachments.size()));
                break;
            default:
                // Replies are bound by the base class with the same index into items.
                onBindReplyHolder(holder, index);
        }
    }

    private NoteInfo noteOf(NoteDetailHeader header) {
        // The adapter-wide note wins; the header's own note is used only until setNoteInfo is
        // called.
        return noteInfo != null ? noteInfo : header.getmNote();
    }

    private void bindNoteHeader(View view, NoteInfo note) {
        Context context = view.getContext();
        ((TextView) view.findViewById(R.id.note_comment_title)).setText(note.getNoteTitle(context));
        ((TextView) view.findViewById(R.id.note_comment_info)).setText(context.getString(R.string.note_comment_info,
                note.getCreaterName(), TextUtils.isEmpty(note.getUpdateTimeStr()) ? updateTime : note.getUpdateTimeStr(),
                note.getReadPersonCount()));
        TextView notebook = view.findViewById(R.id.note_comment_notebook);
        // The notebook line shows only when opened from page 0 and the note has a notebook name.
        // Its text is set even while hidden, so a later rebind only flips visibility.
        notebook.setVisibility(from == 0 && !TextUtils.isEmpty(note.getNotebookName()) ? View.VISIBLE : View.GONE);
        notebook.setText(context.getString(R.string.note_comment_notebook, note.getNotebookName()));
    }

    private void bindReplyHeader(View view, NoteInfo note) {
        Context context = view.getContext();
        List<PraiseUser> users = note.getPraise_users();
        // the screen hides the header and the praise row only while the note has no praise users
        boolean praised = users != null && !users.isEmpty();
        // Praise users override headerVisibility. For example, with headerVisibility GONE the row
        // still shows if the note has one praise user.
        int visibility = praised ? View.VISIBLE : headerVisibility;
        view.setVisibility(visibility);
        // The height is forced to 0 as well, so a hidden row takes no room whether INVISIBLE or
        // GONE is given; a visible row returns to wrap_content on rebind.
        view.getLayoutParams().height = visibility == View.VISIBLE ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        TextView praise = view.findViewById(R.id.note_comment_praise);
        StringBuilder names = new StringBuilder();
        if (users != null) {
            for (PraiseUser user : users) {
                // Names are joined with "、" and no leading separator. Users A and B give "A、B",
                // and no users give an empty string.
                names.append(names.length() > 0 ? "、" : "").append(user.getUname());
            }
        }
        praise.setText(context.getString(R.string.note_comment_praise, names, note.getPraise_count()));
        // The praise row needs praise_count > 0, and then either praise users or praiseVisibility
        // VISIBLE. A count of 3 with no users and praiseVisibility GONE stays hidden.
        praise.setVisibility((praised || praiseVisibility == View.VISIBLE) && note.getPraise_count() > 0 ? View.VISIBLE : View.GONE);
        TextView reward = view.findViewById(R.id.note_comment_reward);
        reward.setText(context.getString(R.string.note_comment_reward, rewardNames, rewardCount));
        // The reward row hides whenever rewardNames is null or empty, whatever rewardCount is.
        reward.setVisibility(TextUtils.isEmpty(rewardNames) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.note_comment_replies)).setText(
                context.getString(R.string.note_comment_replies, note.getReply_count()));
        TextView floor = view.findViewById(R.id.note_comment_floor);
        floor.setText(context.getString(R.string.note_comment_floor, floorCount));
        // The floor row takes floorVisibility as given, regardless of floorCount.
        floor.setVisibility(floorVisibility);
        TextView sort = view.findViewById(R.id.note_comment_sort);
        // Order 0 shows the ascending text; any other value, not just 1, shows the descending
        // text.
        sort.setText(replyOrders == 0 ? R.string.note_comment_order_asc : R.string.note_comment_order_desc);
        sort.setVisibility(sortVisible ? View.VISIBLE : View.GONE);
        // Disabling the view as well as guarding the click keeps the switch from looking tappable
        // while a reorder runs.
        sort.setEnabled(sortEnabled);
    }

    private void bindText(TextView view, Parcelable item, final int index) {
        final NoteText text = (NoteText) item;
        view.setText(text.getText());
        view.setOnClickListener(v -> {
            // A plain tap needs commenting enabled and a clickable listener.
            if (commentEnabled && clickable()) {
                contentListener.onTextClick(text, index);
            }
        });
        // A long tap needs only clickable(). It returns the listener's answer, so false leaves the
        // long click unconsumed.
        view.setOnLongClickListener(v -> clickable() && contentListener.onTextLongClick(text, index));
    }

    private void bindImage(ImageView view, final NoteImage image, final int index) {
        // A non-empty local path is shown straight from the device; otherwise the image loads from
        // getImgUrl, with R.color.note_reply_item_image passed to ImageLoadUtils.
        if (!TextUtils.isEmpty(image.getLocalPath())) {
            view.setImageURI(Uri.parse(image.getLocalPath()));
        } else {
            ImageLoadUtils.displayImage(view.getContext(), image.getImgUrl(), view, R.color.note_reply_item_image);
        }
        view.setOnClickListener(v -> {
            if (!clickable()) {
                return;
            }
            // On one tap both steps can run: onImageClick when commenting is on, then,
            // independently, onImageSelect. A preview opens only if onImageSelect returns true.
            if (commentEnabled) {
                contentListener.onImageClick(image, index);
            }
            if (contentListener.onImageSelect(image, index)) {
                contentListener.onImagePreview(image, index);
            }
        });
        view.setOnLongClickListener(v -> clickable() && contentListener.onImageLongClick(image, index));
    }

    private boolean clickable() {
        // A null listener makes every content tap a no-op, which also guards the listener calls in
        // the lambdas above.
        return contentListener != null && contentListener.isClickable();
    }
}
