package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import app.common.json.JsonSerializer;
import app.common.util.StringUtil;
import app.common.util.ToastUtils;
import app.mobile.core.ResultCallback;
import app.mobile.core.bridge.AttachmentHelper;
import app.mobile.core.bridge.ShareCallback;
import app.mobile.core.share.ShareHelper;
import app.mobile.lib.model.Resource;
import app.mobile.ui.base.BaseFragment;
import app.mobile.ui.common.NoteConstants;
import app.mobile.ui.media.update.OnUpdateListener;
import app.mobile.ui.note.data.NoteRepository;
import app.mobile.ui.note.data.NotebookRepository;
import app.mobile.ui.note.loader.NoteDetailLoader;
import app.mobile.ui.note.view.DragTouchHelper;
import app.mobile.ui.note.view.NoteRefreshViewHolder;
import app.mobile.ui.reply.ReplyListener;
import app.mobile.ui.tools.dialog.ToolDialog;
import app.mobile.ui.tools.helper.ToolHelper;
import app.widget.recycler.adapter.base.RecyclerListAdapter;
import java.util.ArrayList;
import java.util.List;

public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.Listener, ReplyListener, RecyclerListAdapter.ItemListener, NoteDetailRefreshLayout.Delegate,
        ToolDialog.Listener {
    public int replyPage;
    public boolean isReplying;
    public boolean isPraising;
    public NoteReplyOrder replyOrder;
    public boolean isSharing;
    public CToolbar toolbar;
    public ActionView actionView;
    public int replyId;
    public ActionView actionView2;
    public ActionView missionControlAction;
    public NoteRepository noteAdapter;
    public AppCompatTextView titleView;
    public NotebookRepository attachmentAdapter;
    public String teachPlanId;
    public View bottomBar;
    public LessonPlan lessonPlan;
    public TextView commentCountView;
    public RelativeLayout bottomBar2;
    public Button praiseButton;
    public ImageView toTopView;
    public TextView noReplyTextView;
    public Button replyButton;
    public View bottomLayout;
    public ImageView avatarView2;
    public View emptyView;
    public TextView imageCountView;
    public ToolHelper toolHelper;
    public View divider;
    public String noteTitle;
    public Button footerButton;
    public TextView attachmentCountView;
    public String noteUrl;
    public FrameLayout fragmentContainer;
    public TextView praiseCountView;
    public int maxReplyCount;
    public AttachmentVideoView videoView;
    public Attachment videoAttachment;
    public NoteHeadInfo headInfo;
    public ScreenCastController screenCastController;
    public View draftNoticeView;
    public Activity activity;
    public AttachmentHelper attachmentHelper;
    public View draftHeaderView;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public Handler handler;
    public List<Parcelable> selectedItems;
    public List<TopicReply> replies;
    public View loadingView;
    public String editorName;
    public View emptyView2;
    public String courseKey;
    public TextView commentHintView;
    public TeachPlanData teachPlanData;
    public View contentView;
    public int[] screenLocation;
    public RelativeLayout rootLayout;
    public PowerfulRecyclerView recyclerView;
    public NoteCommentAdapter replyAdapter;
    public NoteDetailHeaderView detailHeaderView;
    public NoteDetailWebView webView;
    public NoteDetailRefreshLayout refreshLayout;
    public boolean hasReplyRequest;
    public int scrollOffset;
    public DragTouchHelper attachmentListPresenter;
    public int pageMode;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public ClickHandler clickHandler = new ClickHandler();
    public int pageNumber = 1;
    public boolean isFromReply = false;
    public boolean hasLoadedTopic = false;
    public boolean hasError = false;

    /**
     * Rebinds every reply row on each update. Before initView has created the adapter, the update
     * is ignored.
     */
    public class AdapterUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    // Collects the ids of the chat courses attached to the note and hands them on as a comma-separated list.
    private void loadCourseAttachments() {
        // Only course and class pages carry chat course attachments; in every other page mode this
        // returns before the helper is asked for anything.
        int pageMode = this.pageMode;
        if (pageMode != NoteConstants.PAGE_MODE_COURSE && pageMode != NoteConstants.PAGE_MODE_CLASS) {
            return;
        }
        AttachmentHelper helper = attachmentHelper;
        if (helper != null) {
            helper.loadAttachmentJson(new ResultCallback() {
                @Override
                public void onResult(String json) {
                    if (!StringUtil.isEmpty(json)) {
                        // Null or empty JSON does nothing, and any parse exception is swallowed,
                        // so nothing is loaded and no error is shown.
                        try {
                            // The helper's JSON is wrapped in brackets so that one object, or a
                            // comma-separated run of objects, parses as a single array.
                            List attachmentsFromJson = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachmentsFromJson != null && !attachmentsFromJson.isEmpty()) {
                                // Each matching id is followed by a comma, so ids 12 and 34 give
                                // "12,34," with the trailing comma. If the list is non-empty but
                                // nothing matches, an empty string is still passed on.
                                final StringBuilder courseIds = new StringBuilder();
                                for (Attachment attachment : (List<Attachment>) attachmentsFromJson) {
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                                        if (att_chat_course != null && att_chat_course.getAtype() == 41) {
                                            courseIds.append("" + att_chat_course.getAid());
                                            courseIds.append(",");
                                        }
                                    }
                                }
                                // Posting runs loadCloudUrlStatic on the thread of the fragment's
                                // handler rather than on the thread that delivered the callback.
                                getHandler(NoteDetailFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCloudUrlStatic(NoteDetailFragment.this, courseIds.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    public static boolean isReplyRequested(NoteDetailFragment fragment) {
        return fragment.hasReplyRequest;
    }

    public static ActionView getRightActionView(NoteDetailFragment fragment) {
        return fragment.actionView2;
    }

    /**
     * Holds one entry per reply in list order, with duplicate creators kept. Returns an empty
     * list, not null, while replies is unset.
     */
    private List<String> getReplyCreatorPuids() {
        List<String> creators = new ArrayList<>();
        if (replies == null) return creators;
        for (TopicReply reply : replies) {
            creators.add("" + reply.getCreaterPuid());
        }
        return creators;
    }

    public static Button getPraiseButton(NoteDetailFragment fragment) {
        return fragment.praiseButton;
    }

    public static void invokeRefreshReplyList(NoteDetailFragment fragment) {
        fragment.refreshReplyList();
    }

    /**
     * Loads the note detail and switches between the progress, reload and content views as the
     * resource state changes.
     */
    private void loadNoteDetail2() {
        NoteDetailLoader.load(activity, 1080, noteId, new Observer<Resource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<NoteInfo>> result) {
                // The progress view appears only until a detail has loaded once, so a
                // pull-to-refresh does not cover content already on screen.
                if (result.isLoading()) {
                    if (!isDetailLoaded(NoteDetailFragment.this)) {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    }
                } else if (result.isSuccess()) {
                    // Refreshing is ended only when a pull-to-refresh started this load; otherwise
                    // the layout's state is left as it is.
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() ==
                            NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).endRefreshing();
                    }
                    TData<NoteInfo> data = result.data;
                    // A result of 1 is the only success. Any other result shows the reload view
                    // and a toast with the server's message, or with the default text when that
                    // message is empty.
                    if (data.getResult() == 1) {
                        getContentLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                        setNoteInfo(NoteDetailFragment.this, data.getData());
                        // The loaded flag is set only after the note info is stored, so later
                        // loads skip the progress view.
                        setDetailLoaded(NoteDetailFragment.this, true);
                    } else {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                        getContentLoadingView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                        String errorMsg = data.getErrorMsg();
                        String msg = TextUtils.isEmpty(errorMsg) ? "加载失败,请稍后重试" : errorMsg;
                        ToastUtils.show(getHostActivity(NoteDetailFragment.this), msg);
                    }
                } else if (result.isError()) {
                    // The error path tears down the same views as a failed result but always uses
                    // the fixed message. The loaded flag is not changed here.
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() ==
                            NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).endRefreshing();
                    }
                    getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                    getContentLoadingView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), "还原失败,请稍后重试");
                }
            }
        });
    }

    /**
     * draftHeaderView, activity and selectedItems must be set before this runs; draftHeaderView is
     * dereferenced below. In reply-notice mode replyOrder must also be non-null.
     */
    private void initView(View view) {
        videoView = (AttachmentVideoView) view.findViewById(R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        draftNoticeView = draftHeaderView.findViewById(R.id.ll_draft_notice);
        draftNoticeView.setVisibility(View.GONE);
        refreshLayout = (NoteDetailRefreshLayout) view.findViewById(R.id.refresh_layout);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fl_reply);
        emptyView = view.findViewById(R.id.reply_bg);
        emptyView.setVisibility(View.GONE);
        divider = view.findViewById(R.id.reply_viewLoading);
        divider.setVisibility(View.GONE);
        // This text view is looked up inside the divider loading view, not in the fragment root.
        attachmentCountView = (TextView) divider.findViewById(R.id.tvLoading);
        attachmentCountView.setText(R.string.note_repley_isending);
        emptyView.setOnClickListener(clickHandler);
        bottomBar2 = (RelativeLayout) view.findViewById(R.id.rl_cast);
        bottomBar2.setVisibility(View.GONE);
        noReplyTextView = (TextView) view.findViewById(R.id.mission_control);
        noReplyTextView.setOnClickListener(clickHandler);
        bottomLayout = view.findViewById(com.fanzhou.R.id.bottom);

        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickHandler);
        actionView = toolbar.getLeftAction();
        // 右分享
        actionView2 = toolbar.getRightAction();
        // Shown here, but hidden and disabled again further down. Only its icon depends on the
        // page mode.
        actionView2.setVisibility(View.VISIBLE);
        missionControlAction = toolbar.getRightAction2();
        missionControlAction.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(actionListener);

        recyclerView = (PowerfulRecyclerView) view.findViewById(R.id.rv_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // Zero durations plus disabled change animations let item updates redraw in place without
        // fading. The cast below holds only while the item animator is a SimpleItemAnimator, such
        // as the default one.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        attachmentListPresenter = new DragTouchHelper();
        refreshLayout.setDelegate(this);
        NoteRefreshViewHolder refreshViewHolder = new NoteRefreshViewHolder(activity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullDownRefreshText(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseRefreshText(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingText(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setScrollableView(recyclerView);
        // Pull-down refresh is switched off in recycle mode.
        if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
            refreshLayout.setPullDownRefreshEnable(false);
        }
        detailHeaderView = new NoteDetailHeaderView(activity);
        webView = detailHeaderView.getmWvContent();
        webView.setFocusableInTouchMode(false);
        replyAdapter = new NoteCommentAdapter(selectedItems);
        // Stable ids require the adapter to give each row an id that does not change between
        // binds.
        replyAdapter.setHasStableIds(true);
        // Header order is display order, so the draft header sits above the note detail header.
        replyAdapter.addHeaderView(draftHeaderView);
        replyAdapter.addHeaderView(detailHeaderView);
        replyAdapter.setDragTouchHelper(attachmentListPresenter);
        recyclerView.setAdapter(replyAdapter);
        // Runs after webView has been taken from the header view.
        initWebView();
        toTopView = (ImageView) view.findViewById(R.id.to_top);
        toTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop(NoteDetailFragment.this);
            }
        });
        view.findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop(NoteDetailFragment.this);
            }
        });
        contentView = view.findViewById(R.id.myLayout);

        // The title icon is shown only when there is neither a teach plan id nor a course key.
        if (StringUtil.isEmpty(teachPlanId) && StringUtil.isEmpty(courseKey)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.note_detail_title_icon), null, null, null);
        }
        // When both are set, the course key wins and the title shows editorName. In both of those
        // modes, title clicks are removed.
        if (StringUtil.isEmpty(courseKey) && StringUtil.isEmpty(teachPlanId)) {
            titleView.setText(activity.getString(R.string.tab_note));
        } else if (!StringUtil.isEmpty(courseKey)) {
            titleView.setText(editorName);
            titleView.setOnClickListener(null);
        } else if (!StringUtil.isEmpty(teachPlanId)) {
            titleView.setText("教案");
            titleView.setOnClickListener(null);
        }

        if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
            actionView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left), null, null, null);
        } else {
            actionView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_shared), null, null, null);
        }
        // The right action always starts hidden, disabled and unclickable, whatever the page mode.
        actionView2.setEnabled(false);
        actionView2.setClickable(false);
        actionView2.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.fanzhou.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        commentCountView = (TextView) view.findViewById(R.id.etReplyText);
        commentCountView.setHint(getString(R.string.reply_note_hint));
        commentCountView.setFocusable(false);
        commentCountView.setClickable(true);
        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);
        replyButton = (Button) view.findViewById(R.id.btnShare);
        praiseButton = (Button) view.findViewById(R.id.btnPraise);
        replyButton.setVisibility(View.GONE);
        commentCountView.setOnClickListener(clickHandler);
        praiseButton.setOnClickListener(clickHandler);
        replyButton.setOnClickListener(clickHandler);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag closes the audio player's switch window.
                    AudioPlayerController.getInstance().dismissWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = getCommentList(NoteDetailFragment.this).getLayoutManager();
                    int firstVisibleItemPosition = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        firstVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                    }
                    // The threshold is on the first visible adapter position, headers included; a
                    // staggered layout uses its first span. Position 49 hides the to-top button
                    // and 50 shows it.
                    if (firstVisibleItemPosition >= 50) {
                        getTopicImage(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getTopicImage(NoteDetailFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any state other than idle, dragging included, closes an open popup.
                    if (getPopupWindow(NoteDetailFragment.this) != null && getPopupWindow(NoteDetailFragment.this).isShowing()) {
                        getPopupWindow(NoteDetailFragment.this).dismiss();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll counts as user activity for the last-time stamp.
                setLastTime(NoteDetailFragment.this, System.currentTimeMillis());
                // The offset is a running sum of dy that is never reset here: scrolls of 30 then
                // -10 move it by +20 from where it started.
                setScrollOffset(NoteDetailFragment.this, getScrollOffset(NoteDetailFragment.this) + dy);
                if (getWebView(NoteDetailFragment.this).getNoteDragTouchHelper() != null) {
                    getWebView(NoteDetailFragment.this).getNoteDragTouchHelper().updateScrollOffset(getScrollOffset(NoteDetailFragment.this));
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are stored, so the movement check below does not depend
                // on the list's own position.
                setTouchX(NoteDetailFragment.this, event.getRawX());
                setTouchY(NoteDetailFragment.this, event.getRawY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTouchDownX(NoteDetailFragment.this, getTouchX(NoteDetailFragment.this));
                        setTouchDownY(NoteDetailFragment.this, getTouchY(NoteDetailFragment.this));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move counts as activity only when it is more than 5 px from the down
                        // point on either axis. A press at x 100 that moves to 105 does not count;
                        // a move to 106 does.
                        if (Math.abs(getTouchX(NoteDetailFragment.this) - getTouchDownX(NoteDetailFragment.this)) > 5
                                || Math.abs(getTouchY(NoteDetailFragment.this) - getTouchDownY(NoteDetailFragment.this)) > 5) {
                            setLastTime(NoteDetailFragment.this, System.currentTimeMillis());
                        }

                        break;
                }
                // Returning false leaves scrolling and clicks to the RecyclerView.
                return false;
            }
        });

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView2 = view.findViewById(R.id.viewReload);
        emptyView2.setVisibility(View.GONE);
        emptyView2.setOnClickListener(clickHandler); // 点击重新加载

        commentHintView = (TextView) view.findViewById(R.id.tv_to_edit);

        imageCountView = (TextView) view.findViewById(R.id.tvImageCount);
        // In reply-notice mode the ids come from the host activity's intent and default to 0 when
        // absent. msgId is kept in maxReplyCount, and the reply order is forced to 0.
        if (replyPage == NoteConstants.FROM_REPLY_NOTICE) {
            isFromReply = true;
            replyId = activity.getIntent().getIntExtra("replyId", 0);
            maxReplyCount = activity.getIntent().getIntExtra("msgId", 0);
            replyOrder.setOrders(0);
        }
        avatarView2 = (ImageView) view.findViewById(R.id.btnSelectImage);
        avatarView2.setOnClickListener(clickHandler);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rlLoadAll);
        rootLayout.setOnClickListener(clickHandler);

        footerButton = (Button) bottomBar.findViewById(R.id.btn_smilies);
        footerButton.setVisibility(View.GONE);
        // This button gets its own ClickHandler instance instead of the shared clickHandler.
        footerButton.setOnClickListener(new ClickHandler());
        screenCastController = (ScreenCastController) view.findViewById(com.fanzhou.R.id.screen_control);
    }

    public static void invokeRefreshBottomBar(NoteDetailFragment fragment) {
        fragment.refreshBottomBar();
    }

    public static void invokeLoadReplyList(NoteDetailFragment fragment) {
        fragment.loadReplyList();
    }

    // Builds the header info of the teach plan, lesson plan or note and returns it as JSON.
    private String buildNoteHeadJson() {
        // A fresh headInfo replaces the field on every call, so no flags carry over from an
        // earlier build.
        this.headInfo = new NoteHeadInfo();
        TeachPlanData teachPlanData = this.teachPlanData;
        String json = "";
        // The source is chosen in priority order: teachPlanData, else lessonPlan, else noteInfo.
        // noteInfo must be non-null when neither plan is set.
        if (teachPlanData != null) {
            OperationAuth operation = teachPlanData.getOperation();
            TeachPlan plan = this.teachPlanData.getPlan();
            if (plan != null) {
                this.headInfo.setPuid(plan.getPuid());
                // The teach plan header uses courseKey as its cid and a fixed read count of "0".
                this.headInfo.setCid(courseKey);
                this.headInfo.setContent("");
                this.headInfo.setCreateName(plan.getCreateName());
                this.headInfo.setCreateTime(formatTime(plan.getInsertTime()));
                this.headInfo.setReadCount("0");
                this.headInfo.setUpdateText("");
                this.headInfo.setOpenedState(3);
                this.headInfo.setUpdateTime(formatTime(plan.getUpdateTime()));
                if (operation.getDelete() == 1) {
                    this.headInfo.setHasDelete(1);
                } else {
                    this.headInfo.setHasDelete(0);
                }
                if (operation.getUpdate() == 0) {
                    this.headInfo.setHasEdit(1);
                } else {
                    this.headInfo.setHasEdit(0);
                }
                this.headInfo.setHasReader(1);
            }
        } else {
            LessonPlan plan = lessonPlan;
            if (plan != null) {
                if (plan != null) {
                    this.headInfo.setPuid("" + lessonPlan.getCreateUid());
                    this.headInfo.setCid("" + lessonPlan.getId());
                    this.headInfo.setContent("");
                    this.headInfo.setCreateName(lessonPlan.getCreateName());
                    this.headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                    this.headInfo.setReadCount("0");
                    this.headInfo.setUpdateText("");
                    this.headInfo.setOpenedState(3);
                    this.headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));
                    // A lesson plan header always gets hasDelete 1. hasEdit is 0 only when the
                    // current account's puid equals the plan's creator uid.
                    this.headInfo.setHasDelete(1);
                    if (StringUtil.isEqual("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getAccount().getPuid())) {
                        this.headInfo.setHasEdit(0);
                    } else {
                        this.headInfo.setHasEdit(1);
                    }
                    this.headInfo.setHasReader(1);
                }
            } else {
                this.headInfo.setPuid(noteInfo.getCreaterPuid());
                this.headInfo.setCid(noteInfo.getCid());
                this.headInfo.setContent("");
                this.headInfo.setCreateName(noteInfo.getCreaterName());
                this.headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
                this.headInfo.setReadCount("" + noteInfo.getReadPersonCount());
                this.headInfo.setUpdateText("");
                // A user who matches the creator by neither puid nor uid gets 1 for both delete
                // and edit.
                if (!StringUtil.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                        && !StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                } else {
                    Note note = noteAdapter.getNote(noteInfo.getCid());
                    // The creator gets 0 only when a local note exists and its edit status is not
                    // 2. With no local copy, both flags are 1.
                    if (note != null && note.getEditStatus() != 2) {
                        this.headInfo.setHasDelete(0);
                        this.headInfo.setHasEdit(0);
                    } else {
                        this.headInfo.setHasDelete(1);
                        this.headInfo.setHasEdit(1);
                    }
                    // hasReader is set only in the creator branch and in recycle mode; otherwise
                    // it keeps whatever NoteHeadInfo starts with.
                    this.headInfo.setHasReader(0);
                    if (note != null) {
                        NoteBook book = null;
                        if (!StringUtil.isEmpty(note.getNotebookCid())) {
                            book = attachmentAdapter.getNotebook(note.getNotebookCid());
                        }
                        // A notebook whose operable value is 0 takes both flags back to 1 after
                        // the edit status check.
                        if (book != null && book.getOperable() == 0) {
                            this.headInfo.setHasDelete(1);
                            this.headInfo.setHasEdit(1);
                        }
                    }
                }
                UserAuth userAuth = noteInfo.getUserAuth();
                if (userAuth != null) {
                    OperationAuth operationAuth = userAuth.getOperationAuth();
                    // A server delete permission of 1 sets hasDelete to 0 even for non-creators,
                    // overriding the checks above.
                    if (operationAuth != null && operationAuth.getDelete() == 1) {
                        this.headInfo.setHasDelete(0);
                    }
                }
                // Recycle mode is applied last, so its values win over every earlier setting.
                if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                    this.headInfo.setHasReader(1);
                }
                this.headInfo.setOpenedState(noteInfo.getOpenedState());
                this.headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
            }
        }
        // If serialization throws, the method returns an empty string.
        try {
            json = JsonSerializer.getInstance().toJson(this.headInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static PowerfulRecyclerView getCommentList(NoteDetailFragment fragment) {
        return fragment.recyclerView;
    }

    public static void invokeToggleReplyOrder(NoteDetailFragment fragment) {
        fragment.toggleReplyOrder();
    }

}
