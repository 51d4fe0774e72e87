/*
 * Inflates one reply row and binds a TopicReply to it. Rows are reused, so bind overwrites
 * everything the click handlers read at click time: the reply, its parent, the position and the
 * permission flags. Clicks and menu actions go to a ReplyItemListener, except editing, which goes
 * to a ReplyAdapter.Listener; set both with setListeners before bind, because bind already asks
 * the listener for the flower. A row with a parent is a second-level reply: it is indented
 * further, sends reply taps through onChildReplyClick, and is the only kind of row that answers
 * long presses.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.topic.reply.ReplyAdapter;
import lib.common.util.ImageLoadUtils;
import lib.core.ui.util.ScreenUtils;

/**
 * One reply of the note's reply list: author (with their flower), time, content with clickable
 * links, images, praise, and the actions on it (reply, reward, and a menu to edit, delete or
 * report). A second-level reply stands indented under its reply and answers through it.
 */
public class NoteReplyItem extends LinearLayout {

    /** What the user does on a reply row. */
    public interface ReplyItemListener {
        /**
         * Given the link's visible text and its URL, from the spans that linkify builds.
         */
        void onLinkClick(String text, String url);

        void onReport(TopicReply reply);

        void onReplyClick(TopicReply reply, int position);

        void onAvatarClick(TopicReply reply);

        void onPraiseClick(TopicReply reply);

        void onDeleteClick(TopicReply reply);

        void onRewardClick(TopicReply reply);

        /**
         * Called instead of onReplyClick when the tapped row has a parent, with that parent passed
         * first.
         */
        void onChildReplyClick(TopicReply reply, TopicReply childReply);

        void onChildReplyLongClick(TopicReply reply, TopicReply childReply, int position);

        /**
         * Asked during bind; null hides the flower view.
         */
        UserFlower getUserFlower(TopicReply reply);

        /**
         * Given each menu popup right after it is shown.
         */
        void onPopupShown(PopupWindow window);

        /** The footer of the reply list was tapped for more replies. */
        void onLoadMoreReplies();

        void onReplyExpand(TopicReply reply, int position);

        void onReplyCollapse(TopicReply reply, int position);
    }

    private final TextView nameView;
    private final TextView flowerView;
    private final TextView timeView;
    private final TextView contentView;
    private final LinearLayout imagesView;
    private final View actionsView;
    private final TextView praiseView;
    private final View replyView;
    private final View rewardView;
    private final TextView foldView;
    private ReplyItemListener listener;
    /**
     * Receives only the menu's edit item.
     */
    private ReplyAdapter.Listener actionListener;
    /**
     * Read when bindImages builds the image views, so it must be set before bind to reach them.
     */
    private OnClickListener imageClickListener;
    private TopicReply reply;
    private TopicReply parent;
    /**
     * Handed back to the listener on reply and on long press; nothing here changes it after bind.
     */
    private int position;
    private boolean replyEnabled;
    private boolean editable;
    private boolean deletable;

    public NoteReplyItem(Context context) {
        this(context, null);
    }

    public NoteReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.note_reply_item, this);
        nameView = findViewById(R.id.note_reply_item_name);
        flowerView = findViewById(R.id.note_reply_item_flower);
        timeView = findViewById(R.id.note_reply_item_time);
        contentView = findViewById(R.id.note_reply_item_content);
        // Without this movement method, the ClickableSpans from linkify would not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        imagesView = findViewById(R.id.note_reply_item_images);
        actionsView = findViewById(R.id.note_reply_item_actions);
        praiseView = findViewById(R.id.note_reply_item_praise);
        replyView = findViewById(R.id.note_reply_item_reply);
        rewardView = findViewById(R.id.note_reply_item_reward);
        foldView = findViewById(R.id.note_reply_item_fold);
        // Avatar and name share one handler.
        OnClickListener avatarClick = v -> {
            if (listener != null) {
                listener.onAvatarClick(reply);
            }
        };
        findViewById(R.id.note_reply_item_avatar).setOnClickListener(avatarClick);
        nameView.setOnClickListener(avatarClick);
        praiseView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPraiseClick(reply);
            }
        });
        rewardView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardClick(reply);
            }
        });
        findViewById(R.id.note_reply_item_more).setOnClickListener(this::showMenu);
        replyView.setOnClickListener(v -> reply());
        // A tap anywhere on the row does the same as the reply button.
        setOnClickListener(v -> reply());
        setOnLongClickListener(v -> {
            // Top-level rows return false, so their long press is not consumed.
            if (parent == null || listener == null) {
                return false;
            }
            listener.onChildReplyLongClick(parent, reply, position);
            return true;
        });
    }

    public void setListeners(ReplyItemListener listener, ReplyAdapter.Listener actionListener) {
        this.listener = listener;
        this.actionListener = actionListener;
    }

    /** Told of taps on the images; the tapped image view's tag is its index. */
    public void setOnImageClickListener(OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setOnFoldClickListener(OnClickListener foldClickListener) {
        foldView.setOnClickListener(foldClickListener);
    }

    /**
     * Shows reply, a second-level reply when parent is its reply. A read-only row has no actions;
     * editable (the user's own reply) offers editing, deletable deleting, and any other reply
     * offers reporting and a reward.
     */
    public void bind(TopicReply reply, TopicReply parent, int position, boolean readOnly, boolean replyEnabled,
                     boolean editable, boolean deletable) {
        this.reply = reply;
        this.parent = parent;
        this.position = position;
        this.replyEnabled = replyEnabled;
        this.editable = editable;
        this.deletable = deletable;
        int padding = ScreenUtils.dp2px(getContext(), 12);
        // With p the 12dp padding, a top-level row is padded p on the left and right and p/2 at
        // top and bottom; a second-level row gets 4p on the left.
        setPadding(parent == null ? padding : padding * 4, padding / 2, padding, padding / 2);
        String name = reply.getCreater_name();
        TopicReply replyTo = reply.getReplyTo();
        // Only a second-level row whose reply names its target shows the reply-to form of the
        // name.
        if (parent != null && replyTo != null && !TextUtils.isEmpty(replyTo.getReplyToName())) {
            name = getContext().getString(R.string.note_reply_item_reply_to, name, replyTo.getReplyToName());
        }
        nameView.setText(name);
        UserFlower flower = listener == null ? null : listener.getUserFlower(reply);
        flowerView.setVisibility(flower != null ? VISIBLE : GONE);
        // create_time is read as milliseconds since the epoch and formatted in the device's
        // default locale.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(reply.getCreate_time())));
        contentView.setText(linkify(reply.getContent()));
        bindImages(reply.getImg_data());
        // readOnly only hides the actions view; row taps still reply when replyEnabled is true.
        actionsView.setVisibility(readOnly ? GONE : VISIBLE);
        // A count of 0 or less shows the plain label; a count of 3 shows the count string with 3.
        praiseView.setText(reply.getPraiseCount() > 0
                ? getContext().getString(R.string.note_reply_item_praise_count, reply.getPraiseCount())
                : getContext().getString(R.string.note_reply_item_praise));
        // Only isPraise 1 uses the praised colour; any other value gets the secondary one.
        praiseView.setTextColor(getResources().getColor(reply.getIsPraise() == 1
                ? R.color.note_reply_item_praised : R.color.note_reply_item_secondary));
        replyView.setVisibility(replyEnabled ? VISIBLE : GONE);
        // Hidden exactly on editable rows, the same rule that leaves report out of the menu.
        rewardView.setVisibility(editable ? GONE : VISIBLE);
    }

    /** Offers to unfold the reply's childCount second-level replies, or to fold them; 0 hides it. */
    public void setFold(int childCount, boolean unfolded) {
        // Example: 3 folded children show the unfold text with 3, an unfolded reply shows the fold
        // text, and 0 hides the view.
        foldView.setVisibility(childCount > 0 ? VISIBLE : GONE);
        foldView.setText(unfolded ? getContext().getString(R.string.note_reply_item_fold)
                : getContext().getString(R.string.note_reply_item_unfold, childCount));
    }

    public TopicReply getReply() {
        return reply;
    }

    public int getPosition() {
        return position;
    }

    /** The images as the image viewer takes them: local paths, else URLs. */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        // A null image list gives an empty list; the order and the local-path rule match
        // bindImages, so image view tag i indexes this list.
        if (reply.getImg_data() != null) {
            for (TopicImage image : reply.getImg_data()) {
                urls.add(TextUtils.isEmpty(image.getLocalPath()) ? image.getImgUrl() : image.getLocalPath());
            }
        }
        return urls;
    }

    private void reply() {
        // Does nothing without a listener or when replying is off.
        if (listener == null || !replyEnabled) {
            return;
        }
        if (parent == null) {
            listener.onReplyClick(reply, position);
        } else {
            listener.onChildReplyClick(parent, reply);
        }
    }

    private CharSequence linkify(String content) {
        SpannableString text = new SpannableString(content == null ? "" : content);
        // Each URL span that Linkify adds, web or phone, is swapped for a ClickableSpan that
        // reports to the listener instead of opening the link itself.
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The bounds are read before removeSpan, after which getSpanStart would return -1.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String linkText = text.subSequence(start, end).toString();
            final String url = span.getURL();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(linkText, url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private void bindImages(List<TopicImage> images) {
        imagesView.removeAllViews();
        // A null or empty list hides the container; views from the previous bind were removed
        // first.
        imagesView.setVisibility(images == null || images.isEmpty() ? GONE : VISIBLE);
        if (images == null) {
            return;
        }
        // Square 72dp thumbnails with a margin of size / 12, that is 6dp, on the top and right.
        int size = ScreenUtils.dp2px(getContext(), 72);
        for (int i = 0; i < images.size(); i++) {
            TopicImage image = images.get(i);
            ImageView view = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(0, size / 12, size / 12, 0);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(i);
            view.setOnClickListener(imageClickListener);
            if (!TextUtils.isEmpty(image.getLocalPath())) {
                view.setImageURI(Uri.parse(image.getLocalPath()));
            } else {
                // Local files are shown directly; remote images load through ImageLoadUtils.
                ImageLoadUtils.displayImage(getContext(), image.getImgUrl(), view, R.color.note_reply_item_image);
            }
            imagesView.addView(view);
        }
    }

    private void showMenu(View anchor) {
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // The window exists before the items, so each item can dismiss it when tapped.
        PopupWindow window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Edit needs both an editable row and an actionListener.
        if (editable && actionListener != null) {
            addMenuItem(menu, window, R.string.note_reply_item_edit, () -> actionListener.onReplyAction(reply));
        }
        if (deletable) {
            addMenuItem(menu, window, R.string.note_reply_item_delete, () -> listener.onDeleteClick(reply));
        }
        // Report is offered on every row that is not editable, whether or not it is deletable.
        if (!editable) {
            addMenuItem(menu, window, R.string.note_reply_item_report, () -> listener.onReport(reply));
        }
        // Checked after the items are built: with no items, or with no listener, the menu never
        // shows.
        if (menu.getChildCount() == 0 || listener == null) {
            return;
        }
        window.showAsDropDown(anchor);
        listener.onPopupShown(window);
    }

    private void addMenuItem(LinearLayout menu, final PopupWindow window, int text, final Runnable action) {
        TextView item = new TextView(getContext());
        int padding = ScreenUtils.dp2px(getContext(), 12);
        item.setPadding(padding, padding, padding * 2, padding);
        item.setText(text);
        item.setOnClickListener(v -> {
            // The popup closes before the action runs.
            window.dismiss();
            action.run();
        });
        menu.addView(item);
    }
}
