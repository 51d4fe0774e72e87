package app.note.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.to.TData;

import app.base.AppConfig;
import app.base.task.TaskCallback;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.base.util.ToastUtils;
import app.core.base.message.MessageActivity;
import app.core.base.util.ViewVisibilityHelper;
import app.core.cast.listener.ScreenCastListener;
import app.core.mobile.attachment.AttachmentManager;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.common.DataRefreshManager;
import app.core.mobile.common.page.BaseChildFragment;
import app.core.mobile.common.user.UserDataHelper;
import app.core.mobile.constant.NoteConstants;
import app.core.mobile.media.player.AuthorPresenter;
import app.core.mobile.media.player.MediaListenerCenter;
import app.core.mobile.media.player.MediaStateCenter;
import app.core.mobile.note.NoteObserverCenter;
import app.core.mobile.note.data.NoteRepository;
import app.core.mobile.note.data.NotebookRepository;
import app.core.mobile.note.event.NoteChangedEvent;
import app.core.mobile.note.event.NoteDeletedEvent;
import app.core.mobile.note.event.NotePraiseEvent;
import app.core.mobile.note.helper.DragTouchHelper;
import app.core.mobile.reply.ReplyListener;
import app.core.mobile.voice.AttachmentLoader;
import app.core.share.callback.ShareCallback;
import app.core.share.callback.SharePanel;
import app.core.share.helper.ShareHelper;
import e.f.a.a.a.c_2;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail screen for one note or teaching plan. It shows the note body with its reply list and acts
 * as the callback target for reply, share, refresh, screen-cast and child-page events, so most
 * state is held in fields shared by those callbacks.
 */
public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.Callback, ReplyListener, c_2.m_2, NoteDetailRefreshLayout.OnRefreshListener,
        BaseChildFragment.Host {

    /**
     * onActivityResult branches on exact equality with these codes, so every code must stay
     * distinct from the others. All of them are below 65536.
     */
    public static final int REQUEST_COMMENT = 65281;
    public static final int REQUEST_EDIT = 65286;
    public static final int REQUEST_MORE_REPLY = 65315;

    private static final int REQUEST_EDIT_REPLY = 65285;
    private static final int REQUEST_MORE = 65284;
    private static final int REQUEST_USER_DETAIL = 65298;
    private static final int REQUEST_TEACH_PLAN = 65446;

    public int replyPage;
    public boolean hasLoaded;
    public ReplyStateHolder adapterHolder;
    public NoteReplyOrder replyOrder;
    public int loadType;
    public String noteSyncUrl;
    public boolean isReplyMode;
    public boolean isDataLoaded;
    public TopicReply editingReply;
    public boolean isLoading;
    public int replyId;
    public boolean isEditable;
    public NoteRepository noteAdapter;
    public NotebookRepository attachmentAdapter;
    public String teachPlanId;
    public TextView commentCountView;
    public ImageView avatarView;
    public String createrId;
    public String createrPuId;
    public TextView titleView;
    public AttachmentManager attachmentManager;
    public NoteAdapter childFragment;
    public UserDataHelper operationHelper;
    public String cid;
    public Button footerButton;
    public TextView attachmentCountView;
    public String courseName;
    public int counterValue;
    public AttachmentVideoView videoView;
    public ScreenCastController screenCastController;
    public View draftNoticeView;
    public Activity activity;
    public SharePanel sharePanel;
    public View draftHeaderView;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public String courseId;
    public Handler handler;
    public String courseId2;
    public List<Parcelable> selectedItems;
    public String classId;
    public List<TopicReply> replies;
    public int role;
    public String editorName;
    public View ptrHeaderView;
    public String courseKey;
    public TextView hintTv;
    public int[] screenLocation;
    public RelativeLayout containerLayout;
    public PowerfulRecyclerView recyclerView;
    public int pageNum;
    public NoteCommentAdapter replyAdapter;
    public InputMethodManager inputMethodManager;
    public TopicReply replyTarget;
    public NoteDetailWebView webView;
    public AuthorPresenter authorPresenter;
    public int itemOffset;
    public DragTouchHelper attachmentListPresenter;
    public int pageMode;
    public PopupWindow popupWindow;
    public boolean isRefreshing = false;
    public boolean reloadRequested = false;
    public boolean loadFinished = false;
    public boolean loadFailed = false;
    public boolean refreshRequested = false;
    public AdapterUpdateListener updateListener = new AdapterUpdateListener();
    public boolean isReplyOpen = false;
    public Intent resultIntent = new Intent();
    public boolean isGroupDynamic = false;
    public boolean hasMoreReplies = true;
    public int currentPage2 = 1;
    public int totalPages = 1;
    public int pageNumber = 1;
    public boolean isFromReply = false;
    public boolean hasLoadedTopic = false;
    public String errorMessage = null;
    public boolean firstLoad = true;

    /**
     * The screen-cast controller is hidden while the watched view is shown and restored when it
     * goes away. Returning false leaves the event unconsumed.
     */
    public ViewVisibilityHelper.OnVisibilityChangeListener displayListener = new ViewVisibilityHelper.OnVisibilityChangeListener() {

        @Override
        public boolean onVisibilityChanged(Activity host, boolean show, int offset) {
            if (show) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * 语音播放监听
     */
    public AttachmentLoader voiceStateListener = new AttachmentLoader() {
        @Override
        public void onStateChanged() {
            // Every voice state change is routed to triggerVoicePlayback. onActivityCreated also
            // calls this once, to sync with whatever is already playing.
            triggerVoicePlayback(NoteDetailFragment.this);
        }

        @Override
        public void onProgress(int max, int progress) {

        }
    };

    public boolean teachPlanChanged = false;
    public boolean canLeave = true;

    public ScreenCastListener screenCastListener = new ScreenCastListener() {
        @Override
        public void onStatusChanged(int status) {
            // The new status is stored before reload, so the reload sees the current cast state.
            setScreenStatus(NoteDetailFragment.this, status);
            reload(NoteDetailFragment.this);
        }
    };

    public class AdapterUpdateListener implements AttachmentManager.UpdateListener {

        @Override
        public void onUpdate() {
            // The adapter is null until the view is built, so updates that arrive earlier are
            // dropped.
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements TaskCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPostExecute(Object result) {
            // Change broadcasts go out only when the task reports 1. The flag reset and
            // notifyUpdated below run on every outcome, so observers never stay in the busy state.
            if (((TData) result).getResult() == 1) {
                DataRefreshManager.getInstance().refresh();
                NoteObserverCenter.getInstance().notifyChanged(getNoteInfo(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), false));
            }
            setFlagFor(NoteDetailFragment.this, false);
            NoteObserverCenter.getInstance().notifyUpdated(getNoteId(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            // The flag is set and observers are notified before the task runs; onPostExecute
            // clears it again.
            setFlagFor(NoteDetailFragment.this, true);
            NoteObserverCenter.getInstance().notifyUpdated(getNoteId(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object result) {

        }
    }

    public static PopupWindow getPopupWindow(NoteDetailFragment fragment) {
        return fragment.popupWindow;
    }

    public static View getDraftNoticeView(NoteDetailFragment fragment) {
        return fragment.draftNoticeView;
    }

    /**
     * Paging goes back to page 1 and the old replies are cleared before loadNote. Otherwise the
     * first page would be appended after stale items.
     */
    private void resetAndRefresh() {
        reloadRequested = true;
        refreshRequested = true;
        currentPage2 = 1;
        pageNumber = 1;
        totalPages = 1;
        firstLoad = true;
        replies.clear();
        loadNote();
    }

    @Override
    public void requestChildBack() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The child is re-checked inside the delayed run, because it may have been removed or
        // stopped handling back during the 150 ms wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getChildFragment(NoteDetailFragment.this) != null
                        && getChildFragment(NoteDetailFragment.this).canHandleBack()
                        && !NoteDetailFragment.this.isBackIntercepted()) {
                    getChildFragment(NoteDetailFragment.this).onBackPressed();
                }
            }
        }, 150);
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        if (childFragment != null) {
            childFragment.refreshPage();
        }
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public boolean hasLoaded() {
        return hasLoaded;
    }

    public boolean isFromReply() {
        return isFromReply;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public boolean isReplyMode() {
        return isReplyMode;
    }

    /**
     * This shows a delete confirmation. deleteNote runs only from the positive button; cancel
     * closes the dialog and does nothing else.
     */
    public void openReplyPanel() {
        String msg = getString(R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).setMessage(msg).setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(NoteDetailFragment.this);
                    }
                }).show();
    }

    public void refreshReplyList() {
        // Nothing is done until both the adapter and the loaded note exist.
        if (replyAdapter == null || noteInfo == null) {
            return;
        }
        resetTopicReplyItems();
        // While pages remain (for example page 1 of 3), load-more is shown instead of the end
        // footer.
        if (currentPage2 < totalPages) {
            replyAdapter.showLoadMore();
        } else {
            if (replies.size() == 0) {
                attachmentListPresenter.setFooterText("");
                attachmentListPresenter.setLoading(false);
                replyAdapter.setFooterVisible(false);
            } else {
                attachmentListPresenter.setFooterText(getString(R.string.topiclist_code_thatall));
                boolean showListBottom = attachmentListPresenter.isFooterVisible();
                replyAdapter.setFooterVisible(showListBottom);
                // After 200 ms the layout is settled. If the list can scroll in either direction,
                // the end footer is hidden; it stays only when all content fits on screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                || getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                            getReplyAdapter(NoteDetailFragment.this).setFooterVisible(false);
                        } else {
                            getReplyAdapter(NoteDetailFragment.this).setFooterVisible(true);
                        }
                    }
                }, 200);
            }
        }
        initAdapter();
        // Jump-to-reply runs once. isRefreshing stays true afterwards, so later refreshes do not
        // scroll again.
        if (replyPage == NoteConstants.FROM_REPLY_LOCATE && replyId != 0) {
            if (replies.size() > 0 && !isRefreshing) {
                isRefreshing = true;
                final int position = findReplyPosition(selectedItems);
                if (position >= 0) {
                    if (recyclerView.getAdapter() != null && position < replyAdapter.getItemCount()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The target is one past the found index: a reply at index 3
                                // scrolls to adapter position 4.
                                getRecyclerView(NoteDetailFragment.this).scrollToPosition(position + 1);
                            }
                        }, 500);
                    }
                } else {
                    ToastUtils.showShort(activity, "没有找到该评论");
                }
            }
        }
        //设置点评和脚部视图显示
        if (!replies.isEmpty()) {
            if (replies.size() == 1) {
                replyAdapter.setSortVisible(false);
            } else {
                replyAdapter.setSortVisible(true);
            }
            replyAdapter.setOrder(replyOrder.getOrders());
        } else {
            replyAdapter.setSortVisible(false);
            // The praise row is hidden only when there are no replies and also no praise users;
            // null counts as empty.
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                replyAdapter.setPraiseVisibility(View.GONE);
            }
        }
        replyAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returning here skips every registration below, so none of the matching unregistrations
        // has anything to undo.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (getActivity() instanceof MessageActivity) {
            ((MessageActivity) getActivity()).addMessageReceiver(replyListenerRef);
        }

        // EventBus registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Arrival from a reply locate loads the teaching plan first; every other entry loads the
        // note directly.
        if (replyPage == NoteConstants.FROM_REPLY_LOCATE) {
            loadTeachPlan();
        } else {
            loadNote();
        }
        refreshTitle();
        MediaListenerCenter.getInstance(getContext()).register(this);
        MediaStateCenter.getInstance(getContext()).register(this);
        VoiceHelper.getInstance().addListener(voiceStateListener);
        VoiceHelper.getInstance().register(this, voicePlayListener);
        voiceStateListener.onStateChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT) {
            NoteCommentAdapter adapter = replyAdapter;
        } else if (requestCode == REQUEST_USER_DETAIL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = data.getParcelableExtra("noteInfo");
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
                isReplyMode = true;
            }
        } else if (requestCode == REQUEST_EDIT_REPLY) {
            // An OK result with no reply only clears the pending reply target.
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null) return;
                TopicReply d = data.getParcelableExtra("reply");
                if (d == null) {
                    replyTarget = null;
                    return;
                }

                // With no editingReply this is a new reply. Otherwise the existing reply is
                // updated in place.
                if (editingReply == null) {
                    if (replyTarget != null) {
                        // find the top-level reply that is the target or holds it among its second-level replies
                        for (TopicReply reply : replies) {
                            List<TopicReply> threeReplies = reply.getSecond_data();
                            TopicReply tmp = reply;
                            if (reply.getId() != replyTarget.getId() && threeReplies != null) {
                                for (TopicReply child : threeReplies) {
                                    if (child.getId() == replyTarget.getId()) {
                                        tmp = child;
                                        break;
                                    }
                                }
                            }
                            if (tmp.getId() == replyTarget.getId()) {
                                // When the target is a second-level reply, the new reply records
                                // that reply's author as the person replied to.
                                if (!tmp.equals(reply)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(replyTarget.getCreater_id());
                                    replyTo.setReplyToPuid(replyTarget.getCreaterPuid());
                                    replyTo.setReplyToName(replyTarget.getCreater_name());
                                    d.setReplyTo(replyTo);
                                }
                                // Replies are kept two levels deep, so a new reply always goes
                                // into the top-level reply's second-level list. That list is
                                // created on first use.
                                if (reply.getSecond_data() == null) {
                                    reply.setSecond_data(new ArrayList<TopicReply>());
                                }
                                reply.getSecond_data().add(d);
                                break;
                            }
                        }
                    } else {
                        // Top-level replies get parent -1. Order 0 appends the reply at the end;
                        // any other order puts it first.
                        d.setParent_id(-1);
                        if (replyOrder.getOrders() == 0) {
                            replies.add(d);
                        } else {
                            replies.add(0, d);
                        }
                    }
                    // Only top-level replies change pageNum and the note's reply count. Nested
                    // replies leave both unchanged.
                    if (replyTarget == null) {
                        pageNum++;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    buildHeader(false);
                    replyTarget = null;
                    commentCountView.setHint(getString(R.string.reply_note_hint));
                    // Footer and sort state are recomputed only once every page has been loaded,
                    // the same rule refreshReplyList uses.
                    if (currentPage2 >= totalPages) {
                        if (replies.size() == 0) {
                            replyAdapter.setSortVisible(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                replyAdapter.setPraiseVisibility(View.GONE);
                            }
                            attachmentListPresenter.setFooterText("");
                            attachmentListPresenter.setLoading(false);
                            replyAdapter.setFooterVisible(false);
                        } else {
                            attachmentListPresenter.setFooterText(getString(R.string.topiclist_code_thatall));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                            || getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                        getLoadMoreFooter(NoteDetailFragment.this).setLoading(false);
                                        getReplyAdapter(NoteDetailFragment.this).setFooterVisible(false);
                                    } else {
                                        getReplyAdapter(NoteDetailFragment.this).setFooterVisible(true);
                                    }
                                }
                            }, 200);
                            if (replies.size() == 1) {
                                replyAdapter.setSortVisible(false);
                            } else {
                                replyAdapter.setSortVisible(true);
                            }
                        }
                    }
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                } else {
                    editingReply.setContent(d.getContent());
                    editingReply.setImg_data(d.getImg_data());
                    editingReply.setUpdateText(d.getUpdateText());
                    editingReply.setAtTo(d.getAtTo());
                    // Attachments are replaced only by a non-empty list, so an edit that returns
                    // none keeps the old ones.
                    if (d.getAttachment() != null && d.getAttachment().size() > 0) {
                        editingReply.setAttachment(d.getAttachment());
                    }

                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                    commentCountView.setHint(getString(R.string.reply_note_hint));
                    editingReply = null;
                    replyTarget = null;
                }
                initAdapter();
                EventBus.getDefault().post(new NoteChangedEvent(noteInfo, true));
            } else {
                // On cancel the edit and target state is cleared, so the next send is neither an
                // edit nor a nested reply.
                commentCountView.setHint(getString(R.string.reply_note_hint));
                editingReply = null;
                replyTarget = null;
            }
        } else if (requestCode == REQUEST_TEACH_PLAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_MORE) {
            // This page finishes whatever the result code is.
            activity.finish();
        } else if (requestCode == REQUEST_MORE_REPLY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List reply = (List) data.getSerializableExtra("editImageList");
                if (reply != null && !reply.isEmpty()) {
                    replaceLocalImages(reply);
                }
            }
        } else if (requestCode == REQUEST_EDIT) {
            // An OK edit result is forwarded to the caller. The page then finishes in every case.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Helpers are built here so they exist before onCreateView reads arguments and
        // repositories. The observer registered here is removed in onDetach.
        this.activity = activity;
        shareHelper = new ShareHelper(activity);
        shareHelper.setCallback(this);
        authorPresenter = AuthorPresenter.getInstance(activity);
        noteAdapter = NoteRepository.getInstance(activity);
        attachmentAdapter = NotebookRepository.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        NoteObserverCenter.getInstance().registerObserver(noteObserver);
        operationHelper = UserDataHelper.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        attachmentManager = new AttachmentManager(this.activity, updateListener);
        adapterHolder = new ReplyStateHolder();
    }

    @Override
    public boolean onBackPressed() {
        // In teaching-plan mode canLeave alone decides the result. The dialog appears only when
        // leaving is blocked and the plan has changed.
        if (pageMode == NoteConstants.MODE_TEACH_PLAN) {
            if (!canLeave && teachPlanChanged) {
                showTeachPlanDialog();
            }
            return canLeave;
        } else if (childFragment != null && childFragment.isAdded()) {
            return childFragment.onBackPressed();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built.
        if (container == null) {
            return null;
        }
        if (AccountManager.getInstance().isLoginExpired()) {
            AccountManager.getInstance().logout();
            activity.onBackPressed();
            return null;
        }
        if (arguments == null) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        noteId = arguments.getString("noteId");
        teachPlanId = arguments.getString("teachPlanId");
        courseId = arguments.getString("s_noteId");
        cid = arguments.getString("notebookCid");
        courseName = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuId = arguments.getString("createrPuId");
        pageMode = arguments.getInt(NoteConstants.KEY_PAGE_MODE, 0);
        replyPage = arguments.getInt("from", 0);
        isLoading = arguments.getBoolean("edit", false);
        isEditable = arguments.getBoolean("isScrollToReply", false);
        isGroupDynamic = arguments.getBoolean("isPersonGroupDynamic", false);
        hasMoreReplies = arguments.getBoolean("isShowSign", true);

        courseId2 = arguments.getString("courseId");
        role = arguments.getInt("role", 0);
        classId = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        courseKey = arguments.getString("uuid");
        screenLocation = arguments.getIntArray("list_tools");

        loadType = arguments.getInt("loadType", 0);
        noteSyncUrl = arguments.getString("noteSyncUrl");
        // At least one of noteId, uuid or teachPlanId is required; otherwise the page closes.
        if (StringUtils.isEmpty(noteId) && StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        // 获取当前Note所属笔记本名称和cid
        if (StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            Note note = noteAdapter.getNote(noteId);
            if (note != null && note.getEditStatus() != 2) {
                isReplyOpen = true;
            }
            // 如果note没有笔记本名称或cid，则根据该note的notebookCid来查询当前note所属的notebook，获取名称和cid
            if (note != null && (StringUtils.isBlank(courseName) || StringUtils.isBlank(cid))) {
                NoteBook b = attachmentAdapter.getNotebook(note.getNotebookCid());
                if (b != null) {
                    courseName = b.getName();
                    cid = b.getCid();
                }
                // If no notebook cid can be found, the note is shown under the root name.
                if (StringUtils.isBlank(cid)) {
                    courseName = "根目录";
                }
            }

        }

        // Replies default to order 0, so new top-level replies are appended at the end.
        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(0);

        // Both lists exist before initView, because reply code reads them without null checks.
        selectedItems = new ArrayList<>();
        replies = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_note_body_new2, container, false);
        draftHeaderView = inflater.inflate(R.layout.fragment_note_body_draft_header, null);
        initView(view);
        if (StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            Note note = noteAdapter.getNote(noteId);
            // Notes with edit status 3 hide the cast controller and register no cast listeners.
            // All others mark the cast state 1 for this note, and onDestroy resets it to 0.
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                setupScreenCastListener();
                ClassCastScreenManager.getInstance().setCastState(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);//设置可见
                ViewVisibilityHelper.register(getActivity(), displayListener);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // startScreenCast runs before the cast state is reset to 0 and the listener is removed.
        startScreenCast();
        manager.setCastState(noteId, 0);
        manager.removeListener(screenCastListener);
        MediaListenerCenter.getInstance(getContext()).unregister(this);
        MediaStateCenter.getInstance(getContext()).unregister(this);
        VoiceHelper.getInstance().removeListener(voiceStateListener);
        VoiceHelper.getInstance().unregister(voicePlayListener);
        EventBus.getDefault().unregister(this);
        authorPresenter.release();
        attachmentManager.release();
        // The web view is destroyed and then nulled, so later null checks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This removal pairs with the add in onActivityCreated.
        if (getActivity() instanceof MessageActivity && replyListenerRef != null) {
            ((MessageActivity) getActivity()).removeMessageReceiver(replyListenerRef);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The share helper is released before its callback is cleared. Both are set up in
        // onAttach.
        shareHelper.release();
        NoteObserverCenter.getInstance().unregisterObserver(noteObserver);
        shareHelper.setCallback((ShareHelper.Callback) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteDeletedEvent event) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        Note note = event.getNote();
        // The page closes only when the deleted note is the one shown. Before the note loads,
        // noteInfo is null and the event is ignored.
        if (noteInfo != null && StringUtils.equals(noteInfo.getCid(), note.getCid())) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseEvent event) {
        if (!isAdded()) {
            return;
        }

        List<PraiseUser> praiseUsers = event.getPraiseUsers();
        // This local value is the event's cid and shadows the noteId field.
        String noteId = event.getCid();
        int type = event.getType();
        int count = event.getCount();
        // Only type 2 events update the praise users and count.
        if (type == 2) {
            if (StringUtils.equals(noteId, noteInfo.getCid())) {
                noteInfo.setPraise_users(praiseUsers);
                noteInfo.setPraise_count(count);
                if (replyAdapter != null) {
                    replyAdapter.setNoteInfo(noteInfo);
                    replyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        authorPresenter.pause();
        attachmentManager.pause();
        // Video is paused only if it is currently visible.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        authorPresenter.resume();
        refreshOnResume();
        if (AppConfig.featureEnabled) {
            applyFeature();
        }
        attachmentManager.resume();
        // The cast listener is added again on every resume.
        ClassCastScreenManager.getInstance().addListener(this, screenCastListener);
        // While firstLoad is true the detail is not refreshed on resume. resetAndRefresh sets it
        // back to true.
        if (firstLoad) {
            return;
        }
        refreshDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
