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
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.ApiUrls;
import app.base.BaseFragment;
import app.config.NoteMode;
import app.group.author.AuthorPresenter;
import app.note.NoteChangeNotifier;
import app.note.NotebookSyncManager;
import app.note.dao.NoteDao;
import app.note.event.NoteUpdatedEvent;
import app.note.model.NoteModel;
import app.note.repository.LessonPlanRepository;
import app.note.repository.NoteRecycleRepository;
import app.note.sync.NoteSyncManager;
import app.reply.ReplyListener;
import app.resource.loader.AttachmentLoader;
import app.topic.RequestTask;
import app.topic.TopicRefresher;
import app.topic.draft.ReplyDraftStore;
import app.topic.panel.TopicPanel;
import base.json.JsonSerializer;
import base.task.AsyncCallback;
import base.task.DataLoadTask;
import base.util.ActivityUtils;
import base.util.StringUtils;
import base.util.ToastUtils;
import e.f.a.a.a.c_2;
import library.network.Resource;
import library.text.StringChecker;
import library.visibility.ViewVisibilityHelper;
import setting.option.OnValueSelectedListener;
import share.callback.ShareCallback;
import share.helper.ShareHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记详情
 */
public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.ShareListener, ReplyListener, c_2.m_2, NoteDetailRefreshLayout.RefreshListener,
        TopicPanel.PanelCallback {
    public int replyPage;
    public NoteOpenHelper openHelper;
    public NoteReplyOrder replyOrder;
    public String editorName;
    public ActionView actionView;
    public boolean h5PageFinished;
    public int replyId;
    public NoteDao noteAdapter;
    public AppCompatTextView titleView;
    public String teachPlanId;
    public TextView commentHintView;
    public Button praiseButton;
    public ImageView headerImageView;
    public Button replyButton;
    public String createrId;
    public ImageView toolbarImageView;
    public String createrPuId;
    public TextView imageCountView;
    public NoteAttachmentPresenter attachmentListPresenter;
    public ReplyDraftStore attachmentHelper;
    public String courseName;
    public Button footerButton;
    public String cid;
    public TextView emptyTipTxtView;
    public AttachmentVideoView videoView;
    public Attachment videoAttachment;
    public NoteHeadInfo headInfo;
    public ScreenCastController screenCastController;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public String noteSyncUrl;
    public AttachmentLoader downloadHelper;
    public Handler handler;
    public String courseId2;
    public List<Parcelable> selectedItems;
    public String classId;
    public List<TopicReply> replies;
    public int role;
    public View loadingView;
    public String editorUid;
    public View emptyView2;
    public String courseKey;
    public TextView praiseCountView;
    public TeachPlanData teachPlanData;
    public View contentView;
    public int[] viewLocation;
    public RelativeLayout rootLayout;
    public PowerfulRecyclerView recyclerView;
    public NoteCommentAdapter replyAdapter;
    public InputMethodManager inputMethodManager;
    public NoteDetailHeaderView detailHeaderView;
    public NoteDetailWebView webView;
    public String contentHtml;
    public AuthorPresenter authorPresenter;
    public NoteDetailRefreshLayout refreshLayout;
    public boolean hasReplyRequest;
    public int pageOffset;
    public NoteModel noteModel;
    public int pageMode;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean starred = false;
    public NoteClickListener attachmentCache = new NoteClickListener();
    public boolean silentLoading = false;
    public int currentPage2 = 1;
    public int pageNumber = 1;
    public boolean hasLoadedTopic = false;
    public boolean hasError = false;
    public String errorMessage = null;
    public int replyCount = 0;
    public ViewVisibilityHelper.VisibilityCallback displayListener = new ViewVisibilityHelper.VisibilityCallback() {
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int mode) {
            // The cast controller is hidden while the callback reports visible and shown again
            // otherwise. The callback always returns false.
            if (visible) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public boolean contentChanged = false;
    public int lastPosition = -1;
    public boolean fullScreen = false;
    public OnValueSelectedListener valueSelectedListener = new OnValueSelectedListener() {
        @Override
        public void onValueSelected(int value) {
            // The value is stored before applySelectedValue runs, so the apply step reads the new
            // value.
            setSelectedValue(NoteDetailFragment.this, value);
            applySelectedValue();
        }
    };

    private void refreshTitle() {
        if (pageMode == NoteMode.MODE_NO_TITLE && pageMode != NoteMode.MODE_TITLE && pageMode != NoteMode.MODE_TITLE_ALT) {
            return;
        }

        // A blank cid leaves the title unchanged.
        if (StringUtils.isBlank(cid)) {
            return;
        }
        // The blue title color is set before updateNotebookName. Reward mode then overrides it.
        titleView.setTextColor(0xff0099ff);
        titleView.setText(cid);
        updateNotebookName(courseName, createrId, createrPuId);
        // in reward mode the title is shown in gray
        if (pageMode == NoteMode.MODE_REWARD) {
            titleView.setTextColor(0xff333333);
        }
    }

    private void resetAndReload() {
        pageOffset = 0;
        replyId = 0;
        clearTopicReplyItems();
        // The paging counters are reset before loadReplyPage, because its URL is built from
        // pageNumber. The request therefore always asks for page 1.
        currentPage2 = 1;
        pageNumber = 1;
        replyPage = 0;
        replies.clear();
        loadReplyPage();
        replyAdapter.setLoadMoreEnabled(true);

        rootLayout.setVisibility(View.GONE);
        replyAdapter.setFooterVisibility(View.GONE);
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    private void updateReplyHint() {
        // The draft key is "note_" followed by noteId, so each note keeps its own reply draft.
        String key = "" + "note" + "_" + noteId;
        Map<String, String> cacheData = attachmentHelper.getDraft(key);
        if (cacheData != null) {
            String commentHint = cacheData.get("replyContent");
            if (StringUtils.isBlank(commentHint)) {
                commentHintView.setHint(getString(R.string.reply_note_hint));
            } else {
                commentHintView.setHint(commentHint);
            }

            String images = cacheData.get("images");
            int imageCount = 0;
            if (!StringUtils.isEmpty(images)) {
                try {
                    // Drafts may hold images as a JSON list of AlbumItem objects or as a list of
                    // plain strings. If the first parse throws, the same text is read again as
                    // strings.
                    ArrayList<AlbumItem> attachmentss = (ArrayList<AlbumItem>) JsonSerializer.getInstance().fromJson(images,
                            new TypeToken<ArrayList<AlbumItem>>() {
                            }.getType());

                    if (attachmentss != null && !attachmentss.isEmpty()) {
                        for (AlbumItem drawable : attachmentss) {
                            if (drawable == null) {
                                continue;
                            }
                            // Only non-null items are counted, so the badge can show fewer than
                            // the list length.
                            imageCount = imageCount + 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> attachmentss = (List<String>) JsonSerializer.getInstance().fromJson(images,
                                new TypeToken<List<String>>() {
                                }.getType());

                        if (attachmentss != null && !attachmentss.isEmpty()) {
                            for (String drawable : attachmentss) {
                                // Empty strings are skipped. For example, ["a","","b"] shows 2.
                                if (StringUtils.isEmpty(drawable)) {
                                    continue;
                                }
                                imageCount = imageCount + 1;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            if (imageCount > 0) {
                imageCountView.setText(imageCount + "");
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }

        } else {
            commentHintView.setHint(getString(R.string.reply_note_hint));
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    private void loadLessonPlan() {
        // Guests get no lesson plan request, and the loading view is not shown.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        emptyView2.setVisibility(View.GONE);
        if (!silentLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        LessonPlanRepository.loadLessonPlan(activity, teachPlanId, new Observer<Resource<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<LessonPlan>> resource) {
                // The loading state is ignored. The spinner was already shown before the call,
                // unless silentLoading is set.
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    // Only the success branch checks for a destroyed activity before touching
                    // views.
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                    replyAdapter.loadMoreComplete();
                    TData<LessonPlan> data = resource.data;
                    // A result of 1 counts as success. Any other value shows the empty view and a
                    // toast, with a fixed fallback text when the server sends no message.
                    if (data.getResult() == 1) {
                        setLessonPlan(NoteDetailFragment.this, data.getData());
                        setFirstLoad(NoteDetailFragment.this, false);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        emptyView2.setVisibility(View.VISIBLE);
                        String errMsg = data.getErrorMsg();
                        if (StringUtils.isEmpty(errMsg)) {
                            errMsg = "教案加载失败了";
                        }
                        ToastUtils.showText(activity, errMsg);
                        if (isDetailLoaded(NoteDetailFragment.this)) {
                            setDetailFlag(NoteDetailFragment.this, false);
                        }
                    }
                } else if (resource.isError()) {
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                    loadingView.setVisibility(View.GONE);
                    replyAdapter.loadMoreComplete();
                }
            }
        });
    }

    public static NoteDetailFragment newInstance(Bundle bundle) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadNote() {
        // The order of these checks decides the source: reward mode first, then a lesson plan by
        // teachPlanId, then teach-plan data by courseKey, and only then the note itself.
        if (pageMode == NoteMode.MODE_REWARD) {
            openRewardPage();
            return;
        }

        if (!StringUtils.isBlank(teachPlanId)) {
            loadLessonPlan();
            return;
        } else if (!StringUtils.isBlank(courseKey)) {
            loadTeachPlanData();
            return;
        }
        if (!StringUtils.isBlank(noteId)) {
            Note note = noteAdapter.getNote(noteId);
            // A local copy whose edit status is 5 or 2 stops the load here, with no network
            // request and no refresh finish.
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 2)) {
                return;
            }
            // A local copy with edit status 3, 1 or 4 is shown from the database and synced in the
            // background, so no detail loader starts.
            if (note != null && (note.getEditStatus() == 3 || note.getEditStatus() == 1 || note.getEditStatus() == 4)) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                NoteSyncManager.getInstance(activity).syncNote(note.getCid(), (AsyncCallback) null);
                applyNote(note);
                return;
            }
        }
        // Guests only end a running refresh. No request is made for them.
        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        loaderManager.destroyLoader(1);
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores the new
        // arguments. Destroying loader 1 first makes every call fetch the URL built here.
        String url = StringUtils.isEmpty(noteSyncUrl) ? ApiUrls.getNoteDetailUrl(getActivity(), noteId, 1080)
                : ApiUrls.getNoteDetailUrlBySource(getActivity(), noteSyncUrl, 1080);
        Bundle args = new Bundle();
        args.putString("url", url);

        emptyView2.setVisibility(View.GONE);
        if (!silentLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, args, new NoteLoaderCallback());
    }

    private void initAdapter() {
        // The loader and its listener are created once. Later calls keep the first instance.
        if (downloadHelper == null) {
            downloadHelper = new AttachmentLoader(activity, loaderManager);
            downloadHelper.setOnLoadCompleteListener(new AttachmentLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete() {
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void loadTeachPlan() {

        // Unlike the other loads, this one shows the loading view even when silentLoading is set.
        loaderManager.destroyLoader(12);

        emptyView2.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // The cid falls back to noteId until noteInfo has been loaded.
        String cid = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.getReplyCountUrl(AccountManager.getInstance().getAccount().getPuid(), replyId, "", cid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(12, args, new ReplyCountLoaderCallback());
    }

    private void loadTeachPlanData() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String url = ApiUrls.getTeachPlanUrl(courseId2, courseKey);
        emptyView2.setVisibility(View.GONE);
        if (!silentLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new DataLoadTask<TeachPlanData>(activity, url, TeachPlanData.class, new AsyncCallback() {

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                replyAdapter.loadMoreComplete();
                // A null result only hides the spinner, with no toast and no empty view.
                if (result == null) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                TData<TeachPlanData> data = (TData<TeachPlanData>) result;
                // A result of 1 counts as success. Any other value shows the empty view and a
                // toast, with a fixed fallback text when the server sends no message.
                if (data.getResult() == 1) {
                    setTeachPlan(NoteDetailFragment.this, data.getData());
                    setFirstLoad(NoteDetailFragment.this, false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    emptyView2.setVisibility(View.VISIBLE);
                    String errMsg = data.getErrorMsg();
                    if (StringUtils.isEmpty(errMsg)) {
                        errMsg = "教案加载失败了";
                    }
                    ToastUtils.showText(activity, errMsg);
                    if (isDetailLoaded(NoteDetailFragment.this)) {
                        setDetailFlag(NoteDetailFragment.this, false);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    private void loadReplyPage() {
        // In MODE_NO_REPLY no reply request is made, and loader 2 is left as it is.
        if (pageMode == NoteMode.MODE_NO_REPLY) {
            return;
        }

        // Destroying loader 2 first lets initLoader use the new page URL instead of returning the
        // previous loader.
        loaderManager.destroyLoader(2);
        // This asks for 20 replies per page. The page number is handed to the callback so it can
        // tell which page the response belongs to.
        String url = ApiUrls.getNoteReplyListUrl(getActivity(), noteId, pageNumber, 20,
                replyOrder.getOrders(), 720);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new ReplyLoaderCallback(pageNumber));
    }

    private void startScreenCast() {
        if (pageMode == NoteMode.MODE_SCREEN_CAST) {
            ClassCastScreenManager mManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", courseId2);
            // classId is sent only when it is not empty. courseId, teachingPlanId, uid and opt are
            // always put.
            if (StringChecker.isNotEmpty(classId)) {
                paramMap.put("classId", classId);
            }
            paramMap.put("teachingPlanId", teachPlanId);
            paramMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
            // This sends opt "0" and does not show the controller. startScreenCastAndShow sends
            // "1".
            paramMap.put("opt", "0");
            mManager.sendCastCommand(paramMap);
        }
    }

    private void startScreenCastAndShow() {
        if (pageMode == NoteMode.MODE_SCREEN_CAST) {
            refreshScreenCastButton();

            ClassCastScreenManager mManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", courseId2);
            if (StringChecker.isNotEmpty(classId)) {
                paramMap.put("classId", classId);
            }
            paramMap.put("teachingPlanId", teachPlanId);
            paramMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
            paramMap.put("opt", "1");
            mManager.sendCastCommand(paramMap);
            // The controller is shown and the visibility callback registered only in
            // MODE_SCREEN_CAST. Outside it, nothing here runs.
            screenCastController.show();
            ViewVisibilityHelper.register(getActivity(), displayListener);
        }
    }

    private void restoreNote() {
        // Without loaded noteInfo there is no cid to restore, so nothing happens.
        if (noteInfo == null) {
            return;
        }
        NoteRecycleRepository.restoreNote(activity, noteInfo.getCid(), new Observer<Resource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<TData<String>> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    TData<String> data = resource.data;
                    if (data.getResult() == 1) {
                        // After a restore, both the note list and the notebook list are refreshed.
                        // The cid goes back in the result before the activity finishes.
                        NoteSyncManager.getInstance(activity).refreshAll();
                        NotebookSyncManager.getInstance(activity).refreshAll();
                        Intent intent = new Intent();
                        intent.putExtra("noteCid", noteInfo.getCid());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        String msg = data.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "还原失败,请稍后重试";
                        }
                        ToastUtils.showText(activity, msg);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showText(activity, "还原失败,请稍后重试");
                }
            }
        });
    }

    public class NoteTaskCallback implements AsyncCallback {

        @Override
        public void onPostExecute(Object result) {
            // The result is cast without a type check. Topic refresh, the change notice and the
            // NoteUpdatedEvent happen only when the result is 1.
            TData<String> data = (TData<String>) result;
            if (data.getResult() == 1) {
                TopicRefresher.getInstance().refresh();
                NoteChangeNotifier.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdatedEvent(noteInfo, false));
            }
            // The loading flag is cleared whatever the result, and the praise listeners are told
            // again with the new syncing state.
            setLoadingFlag(NoteDetailFragment.this, false);
            NoteChangeNotifier.getInstance().notifyPraiseChanged(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onPreExecute() {
            // The loading flag is set before the first notice so that listeners see the request as
            // running.
            setLoadingFlag(NoteDetailFragment.this, true);
            NoteChangeNotifier.getInstance().notifyPraiseChanged(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }
    }

    private void openClassTask() {
        ClassTaskActivity.start(getContext(), classId, courseId2, 2);
    }

    private void hideReplyPanel() {
        WebViewerParams params = new WebViewerParams();
        // A blank classId opens the course page, otherwise the class page.
        if (StringUtils.isBlank(classId)) {
            params.setUrl(ApiUrls.getCourseUrl(courseId2));
        } else {
            params.setUrl(ApiUrls.getClassUrl(classId));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void togglePraise() {
        // While hasReplyRequest is set, taps are ignored, so the count cannot change twice for one
        // request.
        if (hasReplyRequest) {
            return;
        }

        if (noteInfo != null) {
            // The URL is picked from the praise state before it is flipped below. A note not yet
            // praised sends a praise request, otherwise a cancel request.
            String url = noteInfo.getIsPraise() == 0 ? ApiUrls.getPraiseNoteUrl(getActivity(), noteId) :
                    ApiUrls.getCancelPraiseNoteUrl(getActivity(), noteId);

            // The count, the praise users and the button change before the request is sent. The
            // request result in NoteTaskCallback does not roll them back.
            if (noteInfo.getIsPraise() == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser praiseUser = new PraiseUser();
                // The account uid must be a decimal integer string. Integer.parseInt throws
                // otherwise.
                praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
                List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                if (praiseUsers == null) {
                    praiseUsers = new ArrayList<>();
                    noteInfo.setPraise_users(praiseUsers);
                }
                praiseUsers.add(0, praiseUser);
            } else {
                noteInfo.setIsPraise(0);
                // At zero the count stays at zero, and the praise-user list is then left as it is.
                if (noteInfo.getPraise_count() > 0) {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);

                    List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                    if (praiseUsers != null) {
                        for (int index = 0; index < praiseUsers.size(); index++) {
                            PraiseUser praiseUser = praiseUsers.get(index);
                            // Uids are compared as strings, and only the first matching entry is
                            // removed.
                            if (("" + praiseUser.getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                praiseUsers.remove(index);
                                break;
                            }
                        }
                    }
                }
            }

            setPraiseBadge(noteInfo.getPraise_count());
            // The header is hidden only when there are neither praise users nor replies.
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                if (replies == null || replies.isEmpty()) {
                    replyAdapter.setHeaderVisibility(View.GONE);
                }
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
                        R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
                        R.drawable.group_praised), null, null, null);
            }


            if (replyAdapter != null) {
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
            }
            RequestTask task = new RequestTask(getActivity());
            task.setCallback(new NoteTaskCallback());
            task.start(new String[]{url});
        }
    }

}
