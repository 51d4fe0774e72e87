package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.fanzhou.to.TData;

import app.Urls;
import app.base.BaseFragment;
import app.config.PageFrom;
import app.flower.OnFlowerUpdateListener;
import app.lesson.LessonTabView;
import app.note.NoteContentListener;
import app.note.api.NoteApi;
import app.note.data.NoteRepository;
import app.note.event.DynamicReadCountEvent;
import app.note.event.NoteChangedEvent;
import app.note.helper.DragTouchHelper;
import app.reply.ReplyListener;
import app.util.CopyUtils;
import base.data.Result;
import base.log.Logger;
import common.attachment.AttachmentHelper;
import common.attachment.ShareCallback;
import common.share.PptDataLoader;
import common.share.ShareHelper;
import e.f.a.a.a.c_2;
import json.JsonSerializer;
import screencast.core.ScreenCastStateListener;
import screencast.core.message.MessageSender;
import util.ActivityUtils;
import util.StringUtils;
import util.ToastUtils;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one note: the note body, its attachments, the reply list and, for lesson or
 * teach plans, the plan view. It also reacts to screen-cast state and to note-change events.
 */
public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.Listener, ReplyListener, c_2.m_2, NoteDetailRefreshLayout.OnPullListener,
        LessonTabView.OnTabChangeListener {
    public int noteType;
    public boolean contentChanged;
    public NoteReplyOrder replyOrder;
    public boolean scrollToComment;
    public int listMode;
    public ActionView actionView;
    public boolean edited;
    public int replyCount;
    public NoteRepository noteRepository;
    public AppCompatTextView titleView;
    public View replyBar;
    public LessonPlan lessonPlan;
    public TextView commentCountView;
    public RelativeLayout lessonPlanLayout;
    public Button praiseButton;
    public String shareUrl;
    public View bottomLayout;
    public ImageView moreView;
    public TextView tipView;
    public NoteDetailPanel detailPanel;
    public int keyboardHeight;
    public TextView praiseCountView;
    public float lastX;
    public float lastY;
    public float moveDistance;
    public Attachment currentAttachment;
    public NoteHeadInfo headInfo;
    public ScreenCastController screenCastController;
    public Activity activity;
    public AttachmentHelper attachmentHelper;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public String folderId;
    public Handler handler;
    public List<Parcelable> items;
    public List<TopicReply> replies;
    public View loadingView;
    public View contentView;
    public TextView subtitleView;
    public TeachPlanData teachPlanData;
    public View maskView;
    public int[] location;
    public RelativeLayout topLayout;
    public PowerfulRecyclerView recyclerView;
    public int scrollPosition;
    public NoteCommentAdapter adapter;
    public InputMethodManager inputMethodManager;
    public NoteDetailHeaderView headerView;
    public String creatorPuid;
    public boolean loading;
    public int totalReplyCount;
    public DragTouchHelper dragTouchHelper;
    public int from;
    public PopupWindow popupWindow;
    public ClickHandler clickHandler = new ClickHandler(null);
    public boolean praising = false;
    public boolean refreshing = false;
    public boolean loadingMore = false;
    public boolean collected = false;
    public boolean replyOnClick = false;
    public boolean commentEnabled = true;
    public int replyTotal = 0;
    public boolean readOnly = false;
    public int pageNumber = 1;
    public int replyPageNumber = 1;
    public int totalPage = 1;
    public boolean hasMore = false;
    public boolean editorMode = false;
    public boolean firstLoad = false;
    public int scrollOffset = 0;
    public boolean autoLoad = true;
    public ArrayList<Long> attachmentIds = new ArrayList<>();
    public boolean hasScrolled = false;
    public boolean canLoadMore = true;
    public int screenCastState = -1;
    public boolean screenCasting = false;
    /**
     * The state is stored before the change callback runs, so the callback reads the new value.
     */
    public ScreenCastStateListener screenCastListener = new ScreenCastStateListener() {
        @Override
        public void onStateChanged(int state) {
            NoteDetailFragment.setScreenCastState(NoteDetailFragment.this, state);
            NoteDetailFragment.callOnScreenCastChanged(NoteDetailFragment.this);
        }
    };

    /**
     * Repaints the reply list when flower data changes. It does nothing until the adapter exists.
     */
    public class FlowerUpdater implements OnFlowerUpdateListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.accessAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.accessAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * Sticky subscription, so a read count posted before this fragment registered is still
     * delivered on register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(DynamicReadCountEvent event) {
        String cid = event.getId();
        int readCount = event.getReadCount();
        int type = event.getType();
        // Only type 2 events with a non-empty id and a positive count apply, and only to the note
        // whose cid matches.
        if (!StringUtils.isEmpty(cid) && readCount > 0 && type == 2) {
            Note note = noteInfo;
            if (note != null && StringUtils.equals(note.getCid(), cid)) {
                noteInfo.setReadPersonCount(readCount);
                // In editor mode the body is re-rendered from the editor JSON. Otherwise the list
                // items are rebuilt so the header shows the new count.
                if (editorMode) {
                    if (noteInfo.getEditorData() != null) {
                        String editorJson = getEditorJson();
                        if (attachmentHelper != null && !StringUtils.isEmpty(editorJson)) {
                            attachmentHelper.loadEditorData(editorJson);
                        }
                    }
                } else {
                    buildItems(readOnly);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteChangedEvent event) {
        // Events that arrive while the fragment is not resumed are dropped.
        if (isResumed()) {
            String cid = event.getCid();
            Note note = noteInfo;
            if (note != null && StringUtils.equals(cid, note.getCid())) {
                reloadNote();
                Note localNote = noteRepository.getNote(noteId);
                // A locally stored note with edit status 3 hides the cast controller (8 is
                // View.GONE). Any other status binds the note for casting and shows the controller
                // (0 is View.VISIBLE).
                if (localNote != null && localNote.getEditStatus() == 3) {
                    screenCastController.setVisibility(8);
                } else {
                    ClassCastScreenManager.getInstance().bindNote(noteId, 1);
                    screenCastController.setVisibility(0);
                }
            }
        }
    }

    /**
     * Does nothing for an empty cid. The activity is checked for finishing before any view work.
     */
    private void loadPptActiveData(String cid) {
        if (StringUtils.isEmpty(cid)) {
            return;
        }
        PptDataLoader.load(activity, cid, new Observer<Result<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Result<TData<String>> result) {
                if (result.isSuccess()) {
                    if (ActivityUtils.isFinishing(NoteDetailFragment.accessActivity(NoteDetailFragment.this))) {
                        return;
                    }
                    TData<String> tData = result.data;
                    if (tData != null && tData.getResult() == 1) {
                        String data = tData.getData();
                        if (!StringUtils.isEmpty(data)) {
                            try {
                                JSONArray pptData = new JSONObject(data).optJSONArray("pptActiveData");
                                if (pptData != null) {
                                    // Applied after 500 ms. The view is looked up again when the
                                    // runnable fires because it may no longer exist by then.
                                    NoteDetailFragment.accessHandler(NoteDetailFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (NoteDetailFragment.accessPptView(NoteDetailFragment.this) != null) {
                                                NoteDetailFragment.accessPptView(NoteDetailFragment.this)
                                                        .setPptActiveData(pptData.toString());
                                            }
                                        }
                                    }, 500L);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * These static setters return the assigned value, so a caller can use them inside an
     * expression just like a plain assignment.
     */
    public static int setScrollPosition(NoteDetailFragment fragment, int value) {
        fragment.scrollPosition = value;
        return value;
    }

    public static boolean setEdited(NoteDetailFragment fragment, boolean value) {
        fragment.edited = value;
        return value;
    }

    public static boolean setLoading(NoteDetailFragment fragment, boolean value) {
        fragment.loading = value;
        return value;
    }

    public static void callShowLoading(NoteDetailFragment fragment, boolean show) {
        fragment.showLoading(show);
    }

    public static boolean setCanLoadMore(NoteDetailFragment fragment, boolean value) {
        fragment.canLoadMore = value;
        return value;
    }

    public static boolean setHasScrolled(NoteDetailFragment fragment, boolean value) {
        fragment.hasScrolled = value;
        return value;
    }

    public static boolean setScreenCasting(NoteDetailFragment fragment, boolean value) {
        fragment.screenCasting = value;
        return value;
    }

    public static boolean setPraising(NoteDetailFragment fragment, boolean value) {
        fragment.praising = value;
        return value;
    }

    public static void callLoadNoteAsync(NoteDetailFragment fragment, boolean value) {
        fragment.loadNoteAsync(value);
    }

    public static boolean setRefreshing(NoteDetailFragment fragment, boolean value) {
        fragment.refreshing = value;
        return value;
    }

    public static boolean setLoadingMore(NoteDetailFragment fragment, boolean value) {
        fragment.loadingMore = value;
        return value;
    }

    public static boolean setReadOnly(NoteDetailFragment fragment, boolean value) {
        fragment.readOnly = value;
        return value;
    }

    public static boolean setEditorMode(NoteDetailFragment fragment, boolean value) {
        fragment.editorMode = value;
        return value;
    }

    public static boolean setFirstLoad(NoteDetailFragment fragment, boolean value) {
        fragment.firstLoad = value;
        return value;
    }

    public static void callRefreshReplies(NoteDetailFragment fragment, boolean value) {
        fragment.refreshReplies(value);
    }

    public static void callUpdateViews(NoteDetailFragment fragment, boolean value) {
        fragment.updateViews(value);
    }

    public static boolean setAutoLoad(NoteDetailFragment fragment, boolean value) {
        fragment.autoLoad = value;
        return value;
    }

    public static boolean setCollected(NoteDetailFragment fragment, boolean value) {
        fragment.collected = value;
        return value;
    }

    /**
     * Loads the co-edit draft from the server and opens it in the given mode.
     */
    private void loadCoEditDraft(int mode) {
        NoteApi.loadNoteDetail(activity, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<Result<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Result<TData<NoteInfo>> result) {
                boolean success = result.isSuccess();
                String defaultMessage = "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25";
                if (success) {
                    TData<NoteInfo> tData = result.data;
                    if (tData != null && tData.getResult() == 1 && tData.getData() != null) {
                        Note data = (NoteInfo) tData.getData();
                        // Works on a deep copy so the draft never changes the note already on
                        // screen.
                        Note note = (Note) CopyUtils.deepCopy(NoteDetailFragment.accessNoteInfo(NoteDetailFragment.this));
                        // Editor content and plain content are replaced only when the server sends
                        // non-empty editor content. Otherwise the draft is the current note
                        // unchanged.
                        if (data.getEditorData() != null && !StringUtils.isEmpty(data.getEditorData().getContent())) {
                            note.getEditorData().setContent(data.getEditorData().getContent());
                            note.setContent(data.getContent());
                        }
                        NoteDetailFragment.callShowDraft(NoteDetailFragment.this, mode, note);
                    } else {
                        // A server error message takes precedence. The fixed default text is used
                        // when there is none.
                        String message = tData != null && !StringUtils.isEmpty(tData.getErrorMsg()) ? tData.getErrorMsg() : defaultMessage;
                        ToastUtils.show(NoteDetailFragment.accessActivity(NoteDetailFragment.this), message);
                    }
                } else if (result.isError()) {
                    ToastUtils.show(NoteDetailFragment.accessActivity(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
                }
            }
        });
    }

    private void setContentChanged(boolean changed) {
        contentChanged = changed;
    }

    private void loadNoteAsync(boolean value) {
        // Runs on the shared thread pool rather than the default serial executor, so loading does
        // not wait behind other AsyncTasks.
        new LoadNoteTask(this, value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Two layouts. If there is neither a teach plan nor a lesson plan, the normal note list with
     * replies is shown. Otherwise the plan view is shown with the reply bar and action view
     * hidden.
     */
    private void updateViews(boolean hideReplies) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if (teachPlanData == null && lessonPlan == null) {
            shareHelper.setAttachments(noteInfo.getAttachment());
            // hideReplies hides the bottom layout, reply bar and action view, and later disables
            // replies in the adapter.
            if (hideReplies) {
                bottomLayout.setVisibility(8);
                replyBar.setVisibility(8);
                actionView.setVisibility(8);
            } else {
                // With autoLoad on, replies are fetched here and onLoadMore ignores pulls. The two
                // never both load.
                if (autoLoad) {
                    loadReplies();
                }
                bottomLayout.setVisibility(0);
                replyBar.setVisibility(0);
                actionView.setVisibility(0);
            }
            // This runs after the hide branch, so in edit mode the action view is shown and
            // enabled even when replies are hidden.
            if (from == PageFrom.TYPE_EDIT) {
                actionView.setClickable(true);
                actionView.setEnabled(true);
                actionView.setVisibility(0);
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
            }
            updatePraiseCount(noteInfo.getPraise_count());
            // buildItems clears the list again itself. Clearing here keeps the adapter from
            // showing stale rows while it is being configured.
            items.clear();
            // In editor mode the header view is not attached.
            if (!editorMode) {
                adapter.setHeaderView(headerView);
            }
            prepareList();
            dragTouchHelper.setTag("");
            adapter.bindRecyclerView(this, recyclerView);
            adapter.setNote(noteInfo);
            adapter.setUserAuth(noteInfo.getUserAuth());
            adapter.setReadOnly(hideReplies);
            adapter.setListMode(listMode);
            adapter.setCommentEnabled(commentEnabled);
            adapter.setReplyOrders(replyOrder.getOrders());
            adapter.setAdapterCallback(new ReplyAdapterCallback(null));
            adapter.setContentListener(new NoteContentListener() {
                @Override
                public void onImageClick(NoteImage image, int position) {
                    NoteDetailFragment.this.onContentClick(position);
                }

                @Override
                public void onImagePreview(NoteImage image, int position) {
                    // Maps an adapter position to an image index by skipping the first row and
                    // halving: 1 → 0, 3 → 1, 5 → 2.
                    NoteDetailFragment.this.previewImage((position - 1) / 2, image);
                }

                @Override
                public void onTextClick(NoteText text, int position) {
                    // Text positions are shifted down by one before reaching onContentClick. Image
                    // clicks pass the position unchanged.
                    NoteDetailFragment.this.onContentClick(position - 1);
                }

                @Override
                public boolean isClickable() {
                    return true;
                }

                @Override
                public boolean onTextLongClick(NoteText text, int position) {
                    return true;
                }

                @Override
                public boolean onImageLongClick(NoteImage image, int position) {
                    return true;
                }

                @Override
                public boolean onImageSelect(NoteImage image, int position) {
                    return true;
                }
            });
            NoteInfo info = noteInfo;
            // A positive opened state selects the public title icon.
            if (info != null && info.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
            }
            adapter.setItemActionListener((NoteCommentAdapter.ItemActionListener) this);
            adapter.setReplyItemListener(new NoteReplyItem.ReplyItemListener() {
                @Override
                public void onLinkClick(String text, String url) {
                    NoteDetailFragment.this.hideSoftInput();
                    NoteDetailFragment.this.openLink(text, url);
                }

                @Override
                public void onReport(TopicReply reply) {
                    if (reply == null) {
                        return;
                    }
                    NoteDetailFragment.accessReport(NoteDetailFragment.this, "commonReply", reply.getId(), "");
                }

                @Override
                public void onReplyClick(TopicReply reply, int position) {
                    NoteDetailFragment.accessReplyTo(NoteDetailFragment.this, reply, position);
                }

                @Override
                public void onAvatarClick(TopicReply reply) {
                    NoteDetailFragment.accessOpenUserHome(NoteDetailFragment.this, "" + reply.getCreater_id(), false);
                }

                @Override
                public void onPraiseClick(TopicReply reply) {
                    NoteDetailFragment.accessPraiseReply(NoteDetailFragment.this, reply);
                }

                @Override
                public void onDeleteClick(TopicReply reply) {
                    NoteDetailFragment.accessDeleteReply(NoteDetailFragment.this, reply);
                }

                @Override
                public void onRewardClick(TopicReply reply) {
                    NoteDetailFragment.this.rewardReply(reply);
                }

                @Override
                public void onChildReplyClick(TopicReply reply, TopicReply childReply) {
                    NoteDetailFragment.accessReplyToChild(NoteDetailFragment.this, reply, childReply);
                }

                @Override
                public void onChildReplyLongClick(TopicReply reply, TopicReply childReply, int position) {
                    NoteDetailFragment.accessShowChildReplyMenu(NoteDetailFragment.this, reply, childReply, position);
                }

                @Override
                public UserFlower getUserFlower(TopicReply reply) {
                    return NoteDetailFragment.callGetUserFlower(NoteDetailFragment.this, reply.getCreaterPuid());
                }

                @Override
                public void onPopupShown(PopupWindow window) {
                    NoteDetailFragment.accessSetPopupWindow(NoteDetailFragment.this, window);
                }

                @Override
                public void onLoadMoreReplies() {}

                @Override
                public void onReplyExpand(TopicReply reply, int position) {}

                @Override
                public void onReplyCollapse(TopicReply reply, int position) {}
            });
            // Replies are enabled exactly when they are not hidden.
            if (hideReplies) {
                adapter.setReplyEnabled(false);
            } else {
                adapter.setReplyEnabled(true);
            }
            adapter.setFrom(from);
            if (!hideReplies) {
                updateBottomBar();
                actionView.setEnabled(true);
            }
            // Items are built only after every adapter setting above is in place, so the first
            // bind sees the final configuration.
            buildItems(hideReplies);
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(8);
            // Scrolling to the comments waits until the items exist. It is skipped when replies
            // are hidden.
            if (scrollToComment && !hideReplies) {
                scrollToReply(-1);
            }
            return;
        }
        // Plan layout: auto-loading is turned off, so any reply loading goes through onLoadMore.
        autoLoad = false;
        showTeachPlan();
        bottomLayout.setVisibility(0);
        replyBar.setVisibility(8);
        actionView.setVisibility(8);
        // The lesson plan is shown only once the attachment helper reports ready. Otherwise its
        // layout keeps its current visibility.
        if (lessonPlan != null && attachmentHelper.isReady()) {
            lessonPlanLayout.setVisibility(0);
            showLessonPlan();
        }
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
        loadingView.setVisibility(8);
        updateDetailPanel();
    }

    /**
     * Does nothing when there is no note. The category is always sent as "9".
     */
    private void openRewardUsers(int rewardCount) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", rewardCount);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    @Override
    public int getScrollOffset() {
        return scrollOffset;
    }

    public void onContentClick(int position) {
        // With replyOnClick set, tapping content opens the reply input for that position.
        // Otherwise a tap only closes the keyboard.
        if (replyOnClick) {
            showReplyInput(position, "");
        } else {
            hideSoftInput();
        }
    }

    public void openUser(String userId) {
        openUserHome(userId, false);
    }

    @Override
    public void onLoadMore() {
        // Ignored while autoLoad is on, because updateViews already fetched the replies.
        if (autoLoad) {
            return;
        }
        loadReplies();
    }

    public static void callUpdateReplies(NoteDetailFragment fragment, List list) {
        fragment.updateReplies(list);
    }

    public static void callScrollToReply(NoteDetailFragment fragment, int position) {
        fragment.scrollToReply(position);
    }

    public static int setScreenCastState(NoteDetailFragment fragment, int value) {
        fragment.screenCastState = value;
        return value;
    }

    public static int setScrollOffset(NoteDetailFragment fragment, int value) {
        fragment.scrollOffset = value;
        return value;
    }

    public static int setKeyboardHeight(NoteDetailFragment fragment, int value) {
        fragment.keyboardHeight = value;
        return value;
    }

    public static int setReplyTotal(NoteDetailFragment fragment, int value) {
        fragment.replyTotal = value;
        return value;
    }

    public static void callOpenRewardUsers(NoteDetailFragment fragment, int rewardCount) {
        fragment.openRewardUsers(rewardCount);
    }

    public static UserFlower callGetUserFlower(NoteDetailFragment fragment, int puid) {
        return fragment.getUserFlower(puid);
    }

    public static int setTotalReplyCount(NoteDetailFragment fragment, int value) {
        fragment.totalReplyCount = value;
        return value;
    }

    public static int setReplyCount(NoteDetailFragment fragment, int value) {
        fragment.replyCount = value;
        return value;
    }

    public static int setTotalPage(NoteDetailFragment fragment, int value) {
        fragment.totalPage = value;
        return value;
    }

    public static int setPageNumber(NoteDetailFragment fragment, int value) {
        fragment.pageNumber = value;
        return value;
    }

    public static int setReplyPageNumber(NoteDetailFragment fragment, int value) {
        fragment.replyPageNumber = value;
        return value;
    }

    /**
     * Item order: note header (type 0), content blocks, attachment list, reply header (type 1),
     * then replies.
     */
    private void buildItems(boolean hideReplies) {
        if (noteInfo == null) {
            return;
        }
        items.clear();
        if (!editorMode) {
            NoteHeadInfo info = new NoteHeadInfo();
            info.setPuid(noteInfo.getCreaterPuid());
            info.setCreateName(noteInfo.getCreaterName());
            info.setCreateTime(noteInfo.getUpdateTimeStr());
            int readCount = noteInfo.getReadCount();
            // The serialized header info is only written to the debug log. A serialization failure
            // leaves it empty and is otherwise ignored.
            String json = "";
            info.setReadCount("" + readCount);
            info.setHasDelete(0);
            info.setHasEdit(0);
            info.setOpenedState(noteInfo.getOpenedState());
            info.setUpdateTime(noteInfo.getUpdateTimeStr());
            try {
                json = JsonSerializer.getInstance().toJson(info);
            } catch (Exception e) {}
            Logger.debug("HtmlEditor", "json\u5b57\u7b26\u4e32\uff1a:" + json);
            NoteDetailHeader header = new NoteDetailHeader(0);
            header.setmNote(noteInfo);
            items.add(header);
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(noteInfo);
            // Example: if the last block is a text of "  \n", trim makes it empty and the block is
            // removed. A trailing image is kept.
            if (!contentItems.isEmpty()) {
                Parcelable parcelable = contentItems.get(contentItems.size() - 1);
                // drop a trailing blank text block
                if (parcelable instanceof NoteText && StringUtils.isEmpty(((NoteText) parcelable).getText().trim())) {
                    contentItems.remove(parcelable);
                }
            }
            items.addAll(contentItems);
            ArrayList<Attachment> attachment = noteInfo.getAttachment();
            // No attachment row is added when the note has a null attachment list. An empty list
            // still adds the row.
            if (attachment != null) {
                AttachmentList list = new AttachmentList();
                list.setAttachmentList(attachment);
                items.add(list);
            }
        }
        if (!hideReplies) {
            NoteDetailHeader header = new NoteDetailHeader(1);
            header.setmNote(noteInfo);
            items.add(header);
        }
        if (!hideReplies) {
            List<TopicReply> replies = this.replies;
            // Replies are appended only when some are loaded. Otherwise the reply header stands
            // alone.
            if (replies != null && !replies.isEmpty()) {
                appendReplies();
            }
        }
        // The adapter may not exist yet, so this can run before the list is set up.
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs a non-null lessonPlan. The tab index is sent as given, together with the plan id as
     * text.
     */
    private NoticeBody createTeachPlanNotice(int tab) {
        TeachPlanBody body = new TeachPlanBody(TeachPlanBody.TeachPlanType.CHANGE_TAB,
                new TeachPlanBody.TeachPlanData(tab, "" + lessonPlan.getId(), TeachPlanBody.TeachPlanType.CHANGE_TAB.name()));
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), body);
    }

    private void updatePraiseCount(int count) {
        if (count > 0) {
            // Display is capped: 42 shows "42", 1000 shows "999+". Zero or negative hides the
            // count.
            if (count > 999) {
                praiseCountView.setText("999+");
            } else {
                praiseCountView.setText("" + count);
            }
            praiseCountView.setVisibility(0);
        } else {
            praiseCountView.setVisibility(8);
        }
    }

    @Override
    public void onLessonTabChanged(String tab) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // Tab changes are broadcast only when the page was opened from teaching and the cast
        // manager status is 1.
        if (from == PageFrom.TYPE_TEACH && manager.getStatus() == 1) {
            // The tab names map to indexes 0, 1 and 2. Any other tab name sends nothing.
            if (StringUtils.equals(tab, "classBefore")) {
                MessageSender.getInstance().send(createTeachPlanNotice(0));
            } else if (StringUtils.equals(tab, "classCenter")) {
                MessageSender.getInstance().send(createTeachPlanNotice(1));
            } else if (StringUtils.equals(tab, "classAfter")) {
                MessageSender.getInstance().send(createTeachPlanNotice(2));
            }
        }
    }

    public static void callBuildItems(NoteDetailFragment fragment, boolean hideReplies) {
        fragment.buildItems(hideReplies);
    }

    public static float setLastX(NoteDetailFragment fragment, float value) {
        fragment.lastX = value;
        return value;
    }

    public static float setLastY(NoteDetailFragment fragment, float value) {
        fragment.lastY = value;
        return value;
    }

    public static float setMoveDistance(NoteDetailFragment fragment, float value) {
        fragment.moveDistance = value;
        return value;
    }

    private void praiseReply(TopicReply reply) {
        // Repeated fast taps are dropped so one praise toggle is sent at a time.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // initLoader keeps an existing loader with the same id and ignores the new arguments.
        // Destroying loader 13 first makes the new URL take effect.
        loaderManager.destroyLoader(13);
        loadingView.setVisibility(0);
        // A reply already praised (1) is un-praised. Any other value sends a praise.
        String url = reply.getIsPraise() == 1 ? Urls.cancelReplyPraise(reply.getUuid()) : Urls.replyPraise(reply.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(13, bundle, new ReplyPraiseCallbacks(reply));
    }
}
