/*
 * Shows one note, or a teach plan or lesson plan picked by the arguments, as a web page header
 * above a list of replies, and handles praise, replies, deletion, restore, export, sharing and
 * classroom screen casting. onAttach gathers the stores and helpers, onCreateView reads the
 * arguments and builds views through initView, and onActivityCreated starts loadNote or the
 * reply-position lookup. Loaded data lands in noteInfo, teachPlanData or lessonPlan;
 * refreshContent pushes it into the page through editorHelper, and updateViews rebuilds the list
 * rows and starts reply paging in pages of 20. Many fields are aliases of one another, and inner
 * classes reach state through static accessors.
 */
package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.ApiUrls;
import app.attachment.upload.VideoUploadManager;
import app.attachment.upload.VoiceUploadManager;
import app.base.AppConfig;
import app.base.BaseFragment;
import app.cache.TempDataCache;
import app.cloud.CloudObjectLoader;
import app.common.NoteSourceType;
import app.common.RefreshManager;
import app.common.util.ImagePaths;
import app.common.util.NoteActionHelper;
import app.common.view.AttachmentViewHelper;
import app.config.NoteMode;
import app.config.PageFrom;
import app.config.PageMode;
import app.constant.NoteConstants;
import app.constants.UploadConstants;
import app.core.base.message.MessageActivity;
import app.core.mobile.attachment.AttachmentManager;
import app.core.mobile.common.page.BaseChildFragment;
import app.core.mobile.common.user.UserDataHelper;
import app.core.mobile.media.player.AuthorPresenter;
import app.core.mobile.media.player.MediaListenerCenter;
import app.core.mobile.media.player.MediaStateCenter;
import app.core.mobile.note.event.NotePraiseEvent;
import app.core.mobile.voice.VoiceStateListener;
import app.core.share.callback.SharePanel;
import app.course.widget.OptionPopup;
import app.image.NoteImageStore;
import app.lesson.LessonTabView;
import app.live.event.LiveEvent;
import app.mobile.core.ResultCallback;
import app.mobile.ui.note.loader.NoteDetailLoader;
import app.mobile.ui.note.view.NoteRefreshViewHolder;
import app.mobile.ui.tools.dialog.ToolDialog;
import app.mobile.ui.tools.helper.ToolHelper;
import app.note.ContentHelper;
import app.note.NoteChangeNotifier;
import app.note.NoteContentListener;
import app.note.NotebookSyncManager;
import app.note.api.NoteApi;
import app.note.api.NoteDeleteApi;
import app.note.api.NoteEditApi;
import app.note.api.NoteExportApi;
import app.note.data.NoteRepository;
import app.note.data.NotebookRepository;
import app.note.event.DynamicReadCountEvent;
import app.note.event.NoteChangedEvent;
import app.note.event.NoteDeletedEvent;
import app.note.helper.DragTouchHelper;
import app.note.menu.NoteMoreMenu;
import app.note.model.NoteModel;
import app.note.repository.LessonPlanRepository;
import app.note.repository.NoteRecycleRepository;
import app.note.sync.NoteSyncManager;
import app.note.sync.NoteUploader;
import app.presenter.DetailPresenter;
import app.reply.ReplyListener;
import app.resource.listener.OnUpdateListener;
import app.resource.loader.AttachmentLoader;
import app.toolbar.ToolbarHelper;
import app.topic.LocalCache;
import app.topic.RequestTask;
import app.topic.detail.TopicDetailHelper;
import app.topic.draft.ReplyDraftStore;
import app.topic.panel.TopicPanel;
import app.topic.reply.ReplyAdapter;
import app.util.ImageUtils;
import app.widget.recycler.adapter.base.RecyclerListAdapter;
import base.net.NetworkUtils;
import base.task.DataLoadTask;
import base.theme.ThemeManager;
import base.ui.ActivityLauncher;
import base.ui.StatusBarHelper;
import base.ui.action.PendingAction;
import cast.callback.CastCallback;
import common.listener.PositionListener;
import common.share.PptDataLoader;
import core.attachment.AttachmentHelper;
import core.attachment.ShareCallback;
import core.share.ShareHelper;
import e.f.a.a.a.AttachmentUploadManager;
import lib.ContentCallback;
import lib.common.json.JsonSerializer;
import lib.common.task.AsyncCallback;
import lib.common.util.ImageLoadUtils;
import lib.common.util.StringUtils;
import lib.common.util.ToastUtils;
import lib.core.base.log.LogUtil;
import lib.core.base.net.ApiResource;
import lib.core.ui.util.ScreenUtils;
import lib.util.FileUtils;
import lib.util.HttpUtil;
import library.visibility.ViewVisibilityHelper;
import screencast.core.ScreenCastStateListener;
import screencast.core.message.MessageSender;
import setting.option.OnValueSelectedListener;
import widget.keyboard.KeyboardListener;
import widget.popup.PopupManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情
 */
public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.ShareListener, ReplyListener, AttachmentUploadManager.UploadListener,
        NoteDetailRefreshLayout.RefreshListener, NoteActionHelper.Callback, RecyclerListAdapter.ItemListener,
        ToolDialog.Listener, TopicPanel.PanelCallback, BaseChildFragment.Host, LessonTabView.OnTabChangeListener,
        ReplyAdapter.Listener, ToolbarHelper.ToolbarListener, TopicDetailHelper.NoteDetailListener,
        OptionPopup.OptionListener {

    /**
     * Request code for the camera launch in takePhotoForReply. The photo is written to the URI
     * placed in EXTRA_OUTPUT, so the full image is found in that file rather than in the result
     * intent.
     */
    private static final int FILE_CAPTURE_REQUEST = 65283;

    /**
     * Loader id 15. loadNoteDetail destroys it before starting again, so a finished loader and its
     * old result are never reused. DeleteNoteLoaderCallbacks answers to the same id.
     */
    private static final int REQUEST_LOAD_NOTE_DETAIL = 0x0f;

    /**
     * Loader id 14. loadRewardList destroys it before it starts its own reward task.
     */
    private static final int REQUEST_LOAD_NOTE_REPLIES = 0x0e;

    /**
     * Page count of the reply list as last reported by the server. It is compared with
     * currentReplyPage to decide whether more pages remain. In reply-notice mode initView stores
     * the message id here instead, and msgIdOf reads it back from this field.
     */
    public int replyPageCount;
    /**
     * Raw source string from the page's edit button. It is passed to every editor launch and
     * cleared right after, so it applies to one edit only.
     */
    public String focusPosition;
    /**
     * Reply sort order. sortTopicReplies sorts oldest first for orders 0 and newest first for any
     * other value, and loadReplyPage sends the same value with each page request.
     */
    public NoteReplyOrder replyOrder;
    public boolean isCreator;
    public ActionView rightActionView;
    /**
     * When the argument sets it, the first reply page to arrive scrolls the list and then clears
     * this flag through setAutoScroll, so the scroll happens once.
     */
    public boolean isScrollToReply;
    /**
     * Number of floors used by getPageOffset when the order runs newest first.
     */
    public int floorCount;
    public ActionView missionControlAction;
    public NoteRepository noteRepository;
    public AppCompatTextView titleView;
    public NotebookRepository notebookRepository;
    public String lessonPlanId;
    public View bottomBar;
    public LessonPlan lessonPlan;
    public TextView replyCountView;
    public RelativeLayout loadAllLayout;
    public Button btnLeft;
    public ImageView avatarView;
    public TextView tipView;
    public Button btnRight;
    public View dividerView;
    public ImageView selectImageButton;
    public NoteDetailHeaderView headerView;
    public TextView praiseCountView;
    public NoteContentAdapter contentAdapter;
    public AttachmentViewHelper attachmentViewHelper;
    public View footerView;
    public String teachPlanId;
    public TextView missionControlView;
    public String notebookName;
    /**
     * Running sum of the dy values the list's onScrolled sees; it is passed on to the web view's
     * drag helper. The keyboard listener overwrites it with its visibility value.
     */
    public int scrollOffset;
    public TextView replyTipView;
    public int currentPage;
    public Attachment videoAttachment;
    public ScreenCastController screenCastController;
    public Activity activity;
    public AttachmentHelper editorHelper;
    public LoaderManager loaderManager;
    public NoteInfo noteInfo;
    public String noteId;
    public Handler handler;
    /**
     * Backing list of the reply adapter: the note header, content blocks and attachment list come
     * first, then the reply rows. The items field refers to the same list object.
     */
    public List<Parcelable> adapterItems;
    /**
     * Top-level replies loaded so far, in display order. Each one carries its second-level replies
     * in second_data, which addReplyItems spreads into the list right after it.
     */
    public List<TopicReply> replies;
    public View loadingView;
    public View reloadView;
    public TextView titleText;
    public TeachPlanData teachPlanData;
    public int[] listTools;
    public RelativeLayout castLayout;
    public PowerfulRecyclerView recyclerView;
    /**
     * Total reply count. It is set from the server's all-count when the first page lands on an
     * empty list, replaced by the held size once the last page is in, and lowered by one for each
     * deleted top-level reply.
     */
    public int replyTotal;
    public NoteCommentAdapter replyAdapter;
    /**
     * Reply being answered. Null means the next reply written is a new top-level reply; otherwise
     * the new one is nested under the top-level reply that is, or holds, this one.
     */
    public TopicReply replyTarget;
    public NoteDetailRefreshLayout refreshLayout;
    /**
     * Floor (record) of the reply to jump to, set from the reply-position response.
     * getPrevPageOffset and getPageOffset turn it into the number of replies before its page.
     */
    public int targetFloor;
    public DragTouchHelper loadMoreFooter;
    /**
     * Starts as the "from" argument, which the entry checks compare against, and after the first
     * reply page arrives holds the server's page number and then the next page to request.
     */
    public int replyPage;
    public PopupWindow popupWindow;
    /**
     * Images picked for the reply being written. Their count is checked against the per-reply
     * limits before the camera opens.
     */
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    /**
     * Set once the jump to a located reply has run, so later refreshes leave the scroll position
     * alone.
     */
    public boolean replyLocated = false;
    public ClickHandler viewClickHandler = new ClickHandler();
    public boolean isLoadingDetail = false;
    public boolean isFromShare = false;
    public boolean isLoadingReplies = false;
    public boolean isReordering = false;
    public boolean showSign = true;
    public int readPersonCount = 0;
    public boolean hasAttachment = false;
    /**
     * Page number of the most recent reply page received. It starts at 1 and is set back to 1
     * wherever paging restarts.
     */
    public int currentReplyPage = 1;
    public int commentMode = 1;
    public int pageMode;
    public boolean isFromReply = false;
    public boolean isReplyLoaded = false;
    // 当前播放语音的附件id
    public String playingVoiceId = null;
    public boolean teachPlanHandled = true;

    /**
     * Given to the AttachmentManager in onAttach; each update it reports redraws the whole reply
     * list, when the adapter exists.
     */
    public class AdapterUpdateListener implements OnUpdateListener {

        @Override
        public void onUpdate() {
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callback for the praise request that togglePraise starts. It brackets the request with
     * requestPending, so togglePraise ignores taps meanwhile, and broadcasts the sync state on
     * both ends so noteObserver can disable the praise button until the request is over.
     */
    public class NoteTaskCallback implements AsyncCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            // The flag is raised before the broadcast, so isSyncing already reports true to every
            // observer that reads it.
            setLoadingFlag(NoteDetailFragment.this, true);
            NoteChangeNotifier.getInstance().notifySyncState(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object data) {

        }

        @Override
        public void onPostExecute(Object data) {
            // Refresh, change notification and NoteChangedEvent happen only for result 1. The
            // loading flag is cleared and its state re-broadcast whatever the result.
            if (((TData) data).getResult() == 1) {
                RefreshManager.getInstance().refresh();
                NoteChangeNotifier.getInstance().notifyNoteChanged(getNoteInfo(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), false));
            }
            setLoadingFlag(NoteDetailFragment.this, false);
            NoteChangeNotifier.getInstance().notifySyncState(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }
    }

    /**
     * Sorts replies in place. Two replies whose top value is 0 compare by create time, ascending
     * for orders 0 and descending otherwise; any other pair compares by top, larger first.
     * Example: tops 0, 2, 0 with times 5, 1, 3 and orders 0 give the top-2 reply, then time 3,
     * then time 5. Collections.sort is stable, so equal keys keep their order. replyOrder must be
     * set.
     */
    private void sortTopicReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> c = new Comparator<TopicReply>() {
            public int compare(TopicReply first, TopicReply second) {
                if (first.getTop() == second.getTop() && first.getTop() == 0) {
                    if (replyOrder.getOrders() == 0) {
                        return Long.compare(first.getCreate_time(), second.getCreate_time());
                    } else {
                        return Long.compare(second.getCreate_time(), first.getCreate_time());
                    }
                } else {
                    return Integer.compare(second.getTop(), first.getTop());
                }
            }
        };
        Collections.<TopicReply>sort(replies, c);
    }

    private void enableReplySort() {
        replyAdapter.setSortEnabled(true);
    }

    /**
     * 切换评论排序
     */
    private synchronized void toggleReplyOrder() {
        replyAdapter.setSortEnabled(false);
        rightActionView.setEnabled(false);

        replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
        replyAdapter.setReplyOrders(replyOrder.getOrders());
        // Example: 30 replies in all, 20 held, offset 0, on page 1 of 2: 20 differs from 30 and 1
        // differs from 2, so the list reloads. With all 30 held on page 2 of 2 the second part is
        // false, so the held list is reversed instead.
        if ((replies == null || replies.isEmpty()) || (replies.size() + getPrevPageOffset() != replyTotal && currentReplyPage != replyPageCount)) {
            replies.clear();
            replyTotal = 0;
            currentReplyPage = 1;
            // currentReplyPage and commentMode are both reset to 1. The check above treats the pages
            // as complete once they are equal.
            commentMode = 1;
            pageNumber = 1;
            isReordering = true;
            replyAdapter.setSortEnabled(true);
            rightActionView.setEnabled(true);
            loadReplyPage();
            return;
        }
        // Reversing only inverts the order already held, which sortTopicReplies produced for the
        // previous order; no request is sent.
        Collections.reverse(replies);
        replyAdapter.setSortEnabled(true);
        rightActionView.setEnabled(true);
        resetTopicReplyItems();
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * 显示笔记分享
     */
    private void showNoteShareDialog() {
        if (noteInfo == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareNoteToChat();
            }
        });
        dialog.show();
    }

    /**
     * 显示投屏关闭提示
     */
    private void showClosePptDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setMessage(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCastFlag(NoteDetailFragment.this, false);
                    }
                }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * 显示教案提示
     */
    private void showTeachPlanDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getResources().getString(com.elnoren.mobile.R.string.course_teacher_plan_tips));
        dialog.setNegativeButton(getResources().getString(com.elnoren.mobile.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons set canLeave. Cancel leaves the screen, and the other button
                // clears teachPlanChanged and starts the open-class task.
                setCanLeave(NoteDetailFragment.this, true);
                // canLeave is already true at this point, so if this back press reaches
                // onBackPressed it returns true instead of showing the dialog again.
                getActivity().onBackPressed();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.common_go_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCanLeave(NoteDetailFragment.this, true);
                setTeachPlanChanged(NoteDetailFragment.this, false);
                triggerOpenClassTask(NoteDetailFragment.this);
            }
        });
        dialog.show();
    }

    /**
     * 拍照回复
     */
    private void takePhotoForReply() {
        if (replyTarget == null) {
            if (selectedImages.size() >= 9) {
                ToastUtils.show(activity, "评论最多只能添加9张图片");
                return;
            }
        } else {
            if (selectedImages.size() >= 3) {
                ToastUtils.show(activity, "回复评论最多只能添加3张图片");
                return;
            }
        }

        String filePath;
        filePath = ImagePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(filePath);
        // The camera app writes straight to this file, so its directory is created first when it
        // is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // A content URI from the FileProvider is handed to the camera instead of a file URI, since
        // Android 7 and later reject file URIs passed to another app.
        Uri uri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, FILE_CAPTURE_REQUEST);
    }

    /**
     * Scrolls the list back to its first item. It does nothing when the list is hidden or already
     * shows item 0. From far down it first jumps to position 10 and then smooth-scrolls, so the
     * animation covers at most about ten rows; the smooth scroll is posted 20 ms later, after the
     * jump is laid out. For a staggered grid only the first span is looked at.
     */
    private void scrollReplyListToTop() {
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE) return;
        int spanCount = 1;
        int lastVisibleItem = 0;
        int firstVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            int[] lastVisibleItems = new int[spanCount];
            int[] firstVisibleItems = new int[spanCount];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastVisibleItems);
            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItems);
            lastVisibleItem = lastVisibleItems[0];
            firstVisibleItem = firstVisibleItems[0];
        }
        if (firstVisibleItem == 0) {
            return;
        }
        if (lastVisibleItem > 10) {
            recyclerView.scrollToPosition(10);
        }
        recyclerView.postDelayed(() -> {
            getRecyclerView(NoteDetailFragment.this).smoothScrollToPosition(0);
        }, 20);
        avatarView.setVisibility(View.GONE);

    }

    /**
     * Asks the page for the attachment JSON and hands the parsed attachments to the share helper.
     * The text is wrapped in [ ] so that one or more comma-separated objects parse as an array:
     * {a},{b} becomes [{a},{b}]. Empty text, an empty result or a parse failure leaves the share
     * helper as it was.
     */
    private void loadAttachmentsFromJson() {
        if (editorHelper == null) {
            return;
        }
        editorHelper.loadAttachmentJson(new ResultCallback() {
            @Override
            public void onResult(final String fileJson) {
                if (!StringUtils.isEmpty(fileJson)) {
                    try {
                        final List<Attachment> attachments = Attachment.getAttachmentsFromJson("[" + fileJson + "]");
                        if (attachments == null || attachments.isEmpty()) {
                            return;
                        }
                        getHandler(NoteDetailFragment.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getShareHelper(NoteDetailFragment.this).setAttachments(attachments);
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Mirrors VoiceHelper's state in the page. While a voice plays, the page's previous voice is
     * stopped and reset when it differs, the current one is played and its cid remembered; in any
     * other state the current one is stopped and reset and the remembered id cleared. Example: a
     * plays, then b starts: a is stopped and reset, b is played, playingVoiceId becomes b. It does
     * nothing unless the fragment is resumed.
     */
    private void syncVoicePlayState() {
        if (!isResumed()) {
            return;
        }
        Attachment attachment = VoiceHelper.getInstance().getCurrentAttachment();
        if (attachment == null) {
            return;
        }
        String cid = attachment.getCid();
        if (VoiceHelper.getInstance().getState() == VoiceHelper.STATE_PLAYING) {
            if (!StringUtils.isEmpty(playingVoiceId) && !StringUtils.equals(playingVoiceId, cid)) {
                if (editorHelper != null) {
                    editorHelper.stopVoice(playingVoiceId);
                    editorHelper.resetVoice(playingVoiceId);
                }
            }
            if (editorHelper != null) {
                editorHelper.playVoice(cid);
            }
            playingVoiceId = cid;
        } else {
            if (editorHelper != null) {
                editorHelper.stopVoice(cid);
                editorHelper.resetVoice(cid);
            }
            playingVoiceId = null;
        }
    }

    /**
     * Fetches the first three people who rewarded this note (object type 9, page 1, size 3), with
     * noteId as the receiver, and lets RewardListTask show their names. Nothing happens until
     * noteInfo has loaded.
     */
    private void loadRewardList() {
        if (noteInfo == null) {
            return;
        }
        loaderManager.destroyLoader(REQUEST_LOAD_NOTE_REPLIES);
        String uid = AccountManager.getInstance().getAccount().getUid();
        int objecttype = 9;
        String receverUid = noteId;
        int pager = 1;
        int size = 3;
        String url = ApiUrls.getRewardListUrl(uid, objecttype + "", receverUid, pager, size);
        new RewardListTask().execute(url);
    }

    /**
     * Removing first keeps reply rows from appearing twice, since addReplyItems only appends.
     */
    private void resetTopicReplyItems() {
        removeReplyItems();
        addReplyItems();
    }

    // 定位楼层所在页之前的条数（正序，每页20条）
    private int getPrevPageOffset() {
        if (targetFloor - 1 <= 0) {
            return 0;
        }
        // Example: floor 45 gives 44 / 20 * 20 = 40 replies before its page; floors 1 to 20 give
        // 0.
        return (targetFloor - 1) / 20 * 20;
    }

    // 按当前排序计算定位楼层所在页之前的条数（每页20条）
    private int getPageOffset() {
        if (replyOrder.getOrders() == 0) {
            if (targetFloor - 1 <= 0) {
                return 0;
            }
            return (targetFloor - 1) / 20 * 20;
        }
        if (targetFloor + 1 > floorCount) {
            return 0;
        }
        return (floorCount - targetFloor + 1) / 20 * 20;
    }

    // 评论及其二级回复的总条数
    private int countReplyItems() {
        int count = 0;
        if (replies != null && !replies.isEmpty()) {
            for (TopicReply reply : replies) {
                count++;
                if (reply.getSecond_data() != null && !reply.getSecond_data().isEmpty()) {
                    count += reply.getSecond_data().size();
                }
            }
        }
        return count;
    }

    /**
     * Reports the note's edit state for the current user. On result 1 the head info's hasEdit
     * becomes 0, the value buildNoteHeadJson uses for an editable note, and is sent to the page
     * again; the draft notice then shows only for a category-1 note that has a draft cid, and
     * hides otherwise. Any other result changes nothing. noteInfo must be set.
     */
    private void updateDraftVisibility() {
        NoteEditApi.updateEditState(activity, noteInfo.getCid(), null, AccountManager.getInstance().getAccount().getPuid(),
                new Observer<ApiResource<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<HashMap<String, Integer>>> resource) {
                        if (resource.isSuccess()) {
                            TData<HashMap<String, Integer>> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                if (getHeadInfo(NoteDetailFragment.this) != null) {
                                    getHeadInfo(NoteDetailFragment.this).setHasEdit(0);
                                    String data = JsonSerializer.getInstance().toJson(getHeadInfo(NoteDetailFragment.this));
                                    if (!StringUtils.isEmpty(data)) {
                                        editorHelper.setHeadInfo(data);
                                    }
                                }
                                if (getNoteInfo(NoteDetailFragment.this) != null
                                        && getNoteInfo(NoteDetailFragment.this).getCategory() == 1
                                        && !StringUtils.isEmpty(getNoteInfo(NoteDetailFragment.this).getDraftCid())) {
                                    getDraftHintView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                                } else {
                                    getDraftHintView(NoteDetailFragment.this).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    // 从列表数据中移除所有评论项
    private void removeReplyItems() {
        if (adapterItems != null && !adapterItems.isEmpty()) {
            for (int i = adapterItems.size() - 1; i >= 0; i--) {
                if (adapterItems.get(i) instanceof TopicReply) {
                    adapterItems.remove(i);
                }
            }
        }
    }

    /**
     * Deletes the note on the server. On result 1 the activity returns RESULT_OK with the note's
     * cid under "noteCid" and finishes; any other result toasts the server message or a fixed
     * fallback, and a request error toasts the fallback. Loading states are ignored.
     */
    private void deleteNote() {
        Note note = noteInfo;
        if (note == null) {
            return;
        }
        NoteDeleteApi.deleteNote(activity,
                note.getCid(), false, new Observer<ApiResource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                        if (!resource.isLoading()) {
                            if (resource.isSuccess()) {
                                TData<String> result = resource.data;
                                if (result.getResult() == 1) {
                                    Intent intent = new Intent();
                                    intent.putExtra("noteCid", getNoteInfo(NoteDetailFragment.this).getCid());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                } else {
                                    String errorMsg = result.getErrorMsg();
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = "删除失败,请稍后重试";
                                    }
                                    ToastUtils.show(activity, errorMsg);
                                }
                            } else if (resource.isError()) {
                                ToastUtils.show(activity, "删除失败,请稍后重试");
                            }
                        }
                    }
                });
    }

    /**
     * Loads the detail page for noteId through loader 15. Nothing happens once a teach plan is
     * loaded. The stored copy of the note, when there is one, is saved back before the request.
     */
    private void loadNoteDetail() {

        if (teachPlanData != null) return;

        Note note = noteRepository.getNote(noteId);
        if (note != null) {
            noteRepository.saveNote(note);
        }
        // An attachment flag or no network both close the screen, after posting NoteDeletedEvent so
        // listeners learn the note was closed.
        if (hasAttachment) {
            EventBus.getDefault().post(new NoteDeletedEvent(noteInfo));
            activity.finish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteDeletedEvent(noteInfo));
            activity.finish();
            return;
        }
        // Destroying first makes initLoader create a new loader; otherwise initLoader would hand
        // back the result of the earlier one.
        loaderManager.destroyLoader(REQUEST_LOAD_NOTE_DETAIL);
        String url = ApiUrls.getNoteDetailUrl(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        reloadView.setVisibility(View.GONE);
        // The spinner is not shown again when a detail load is already marked as running.
        if (!isLoadingDetail) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(REQUEST_LOAD_NOTE_DETAIL, bundle, new NoteLoaderCallbacks());
    }

    // 把评论及其二级回复依次加入列表数据
    private void addReplyItems() {
        // Each reply is followed directly by its second-level replies, in the order of the replies
        // list. The items are appended at the end of adapterItems, so old reply items must be
        // removed first.
        if (replies != null && !replies.isEmpty()) {
            List<Parcelable> items = new ArrayList<>();
            for (TopicReply reply : replies) {
                items.add(reply);
                if (reply.getSecond_data() != null && !reply.getSecond_data().isEmpty()) {
                    items.addAll(reply.getSecond_data());
                }
            }
            adapterItems.addAll(items);
        }
    }

    /**
     * Exports the note as a word file into the cloud disk. While loading the spinner shows; a file
     * in the response is opened through the cloud-disk service, and any other outcome toasts a
     * failure. A puid equal to the current user's is cleared before opening. Callbacks after the
     * activity is destroyed are dropped.
     */
    private void exportToCloudDisk() {
        NoteExportApi.exportNote(activity, noteInfo.getCid(), "word", "1",
                new Observer<ApiResource<TData<CloudDiskFile1>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<CloudDiskFile1>> resource) {
                        if (ImageLoadUtils.isActivityDestroyed(activity)) {
                            return;
                        }
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<CloudDiskFile1> result = resource.data;
                            if (result != null) {
                                if (result.getResult() == 1) {
                                    CloudDiskFile1 data = result.getData();
                                    if (data != null) {
                                        if (StringUtils.equals(data.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                            data.setPuid("");
                                        }
                                        openExportedFile(NoteDetailFragment.this, data);
                                    } else {
                                        ToastUtils.show(activity, "导出失败");
                                    }
                                } else {
                                    ToastUtils.show(activity, result.getErrorMsg());
                                }
                            } else {
                                ToastUtils.show(activity, "导出失败");
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(activity, "导出失败");
                        }
                    }
                });
    }

    /**
     * Static accessors like this one let inner classes and callbacks reach fragment state; each
     * reads or writes one field or calls one private method.
     */
    public static View getLoadingView(NoteDetailFragment fragment) {
        return fragment.loadingView;
    }

    public static boolean isReordering(NoteDetailFragment fragment) {
        return fragment.isReordering;
    }

    public static LessonPlan getLessonPlan(NoteDetailFragment fragment) {
        return fragment.lessonPlan;
    }

    public static String getNoteId(NoteDetailFragment fragment) {
        return fragment.noteId;
    }

    public static AttachmentHelper getVoicePlayer(NoteDetailFragment fragment) {
        return fragment.editorHelper;
    }

    public static int getScrollOffset(NoteDetailFragment fragment) {
        return fragment.scrollOffset;
    }

    public static void triggerVoicePlayback(NoteDetailFragment fragment) {
        fragment.syncVoicePlayState();
    }

    public static Activity hostActivityOf(NoteDetailFragment fragment) {
        return fragment.activity;
    }

    public static void callShareNoteToChat(NoteDetailFragment fragment) {
        fragment.shareNoteToChat();
    }

    public static boolean isLoadingDetail(NoteDetailFragment fragment) {
        return fragment.isLoadingDetail;
    }

    public static NoteDetailRefreshLayout refreshLayoutOf(NoteDetailFragment fragment) {
        return fragment.refreshLayout;
    }

    public static View getReloadView(NoteDetailFragment fragment) {
        return fragment.reloadView;
    }

    public static NoteCommentAdapter replyAdapterOf(NoteDetailFragment fragment) {
        return fragment.replyAdapter;
    }

    public static TeachPlanData teachPlanDataOf(NoteDetailFragment fragment) {
        return fragment.teachPlanData;
    }

    public static DragTouchHelper getLoadMoreFooter(NoteDetailFragment fragment) {
        return fragment.loadMoreFooter;
    }

    public static int replyPageOf(NoteDetailFragment fragment) {
        return fragment.replyPage;
    }

    public static LoaderManager loaderManagerOf(NoteDetailFragment fragment) {
        return fragment.loaderManager;
    }

    public static ScreenCastController getScreenCastController(NoteDetailFragment fragment) {
        return fragment.screenCastController;
    }

    public static boolean isFromShare(NoteDetailFragment fragment) {
        return fragment.isFromShare;
    }

    public static void scrollToTop(NoteDetailFragment fragment) {
        fragment.scrollReplyListToTop();
    }

    public static void callRefreshContent(NoteDetailFragment fragment) {
        fragment.refreshContent();
    }

    /**
     * Postfix decrement: it returns the value before the change, so a total of 10 returns 10 and
     * leaves 9.
     */
    public static int decrementReplyTotal(NoteDetailFragment fragment) {
        return fragment.replyTotal--;
    }

    public static int replyPageCountOf(NoteDetailFragment fragment) {
        return fragment.replyPageCount;
    }

    public static void callSortTopicReplies(NoteDetailFragment fragment) {
        fragment.sortTopicReplies();
    }

    public static AppCompatTextView getTitleView(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static boolean isScrollToReply(NoteDetailFragment fragment) {
        return fragment.isScrollToReply;
    }

    public static void callLoadRewardList(NoteDetailFragment fragment) {
        fragment.loadRewardList();
    }

    public static int callCountReplyItems(NoteDetailFragment fragment) {
        return fragment.countReplyItems();
    }

    public static NoteRepository getNoteRepository(NoteDetailFragment fragment) {
        return fragment.noteRepository;
    }

    public static NoteReplyOrder getReplyOrder(NoteDetailFragment fragment) {
        return fragment.replyOrder;
    }

    public static boolean isLoadingReplies(NoteDetailFragment fragment) {
        return fragment.isLoadingReplies;
    }
    /**
     * Cleared through setReplying when a reply page fails while a reply was being sent.
     */
    public boolean isReplying;
    public boolean isPraising;
    public boolean isSharing;
    public CToolbar toolbar;
    public ActionView leftActionView;
    public int replyId;
    /**
     * The same NoteRepository instance as noteRepository; onAttach sets both fields.
     */
    public NoteRepository noteStore;
    public NotebookRepository notebookStore;
    public TextView replyInputView;
    public Button praiseButton;
    public ImageView toTopView;
    public Button shareButton;
    public View bottomLayout;
    public View replyBackgroundView;
    public TextView imageCountView;
    public ToolHelper toolHelper;
    public View replyLoadingView;
    public String noteTitle;
    public Button smiliesButton;
    public TextView replyLoadingText;
    public String noteUrl;
    public FrameLayout fragmentContainer;
    public AttachmentVideoView videoView;
    public NoteHeadInfo headInfo;
    public View draftNoticeView;
    /**
     * Created in initWebView and bound to the web view; editorHelper refers to the same object.
     */
    public AttachmentHelper attachmentHelper;
    public View draftHeaderView;
    public Bundle arguments;
    public ShareHelper shareHelper;
    public String editorName;
    public String courseKey;
    public TextView commentHintView;
    public View contentView;
    public NoteDetailHeaderView detailHeaderView;
    public NoteDetailWebView webView;
    /**
     * True while a praise request runs. setLoadingFlag and setSyncing write it, isSyncing and
     * isRequestPending read it, and togglePraise ignores taps while it is set.
     */
    public boolean requestPending;
    public ClickHandler clickHandler = new ClickHandler();
    /**
     * Page number sent with the next reply request. loadReplies derives it from the held paging
     * state, and every reset path sets it back to 1.
     */
    public int pageNumber = 1;
    public boolean hasLoadedTopic = false;
    public boolean hasError = false;

    // Collects the ids of the chat courses attached to the note and hands them on as a comma-separated list.
    private void loadCourseAttachments() {
        // Runs only in course or class mode. Only type-15 attachments whose chat course has atype
        // 41 count; aids 7 and 9 give "7,9,", with a trailing comma. Empty JSON, an empty result
        // and parse failures do nothing.
        int pageMode = this.pageMode;
        if (pageMode != PageMode.COURSE && pageMode != NoteConstants.PAGE_MODE_CLASS) {
            return;
        }
        AttachmentHelper helper = attachmentHelper;
        if (helper != null) {
            helper.loadAttachmentJson(new ResultCallback() {
                @Override
                public void onResult(String json) {
                    if (!StringUtils.isEmpty(json)) {
                        try {
                            List attachmentsFromJson = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachmentsFromJson != null && !attachmentsFromJson.isEmpty()) {
                                final StringBuilder courseIds = new StringBuilder();
                                for (Attachment attachment : (List<Attachment>) attachmentsFromJson) {
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse chatCourse = attachment.getAtt_chat_course();
                                        if (chatCourse != null && chatCourse.getAtype() == 41) {
                                            courseIds.append("" + chatCourse.getAid());
                                            courseIds.append(",");
                                        }
                                    }
                                }
                                // Posting runs updateShareAttachments on the thread of the fragment's
                                // handler rather than on the thread that delivered the callback.
                                getHandler(NoteDetailFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateShareAttachments(NoteDetailFragment.this, courseIds.toString());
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

    public static boolean isRequestPending(NoteDetailFragment fragment) {
        return fragment.requestPending;
    }

    public static ActionView getRightActionView(NoteDetailFragment fragment) {
        return fragment.rightActionView;
    }

    /**
     * One entry per top-level reply, as text, duplicates included; second-level replies are not
     * looked at. The list is empty when no replies are held.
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
     * Loads the note through NoteDetailLoader at width 1080. While loading, the spinner shows only
     * if nothing was loaded yet. Result 1 stores the note and marks it loaded without redrawing;
     * other results and request errors show the reload view and a toast. A running pull-to-refresh
     * is finished on success and on error.
     */
    private void observeNoteDetail() {
        NoteDetailLoader.load(activity, 1080, noteId, new Observer<ApiResource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<NoteInfo>> result) {
                if (result.isLoading()) {
                    if (!isDetailLoaded(NoteDetailFragment.this)) {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    }
                } else if (result.isSuccess()) {
                    if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() ==
                            NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayoutOf(NoteDetailFragment.this).finishRefresh();
                    }
                    TData<NoteInfo> data = result.data;
                    if (data.getResult() == 1) {
                        getContentReloadView(NoteDetailFragment.this).setVisibility(View.GONE);
                        setNoteInfo(NoteDetailFragment.this, data.getData());
                        setDetailLoaded(NoteDetailFragment.this, true);
                    } else {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                        getContentReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                        String errorMsg = data.getErrorMsg();
                        String msg = TextUtils.isEmpty(errorMsg) ? "加载失败,请稍后重试" : errorMsg;
                        ToastUtils.show(hostActivityOf(NoteDetailFragment.this), msg);
                    }
                } else if (result.isError()) {
                    if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() ==
                            NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayoutOf(NoteDetailFragment.this).finishRefresh();
                    }
                    getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                    getContentReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    ToastUtils.show(hostActivityOf(NoteDetailFragment.this), "还原失败,请稍后重试");
                }
            }
        });
    }

    /**
     * draftHeaderView, activity and adapterItems must be set before this runs; draftHeaderView is
     * dereferenced below. In reply-notice mode replyOrder must also be non-null.
     */
    private void initView(View view) {
        videoView = (AttachmentVideoView) view.findViewById(R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        draftNoticeView = draftHeaderView.findViewById(R.id.ll_draft_notice);
        draftNoticeView.setVisibility(View.GONE);
        // A tap on the draft notice fetches the co-editing draft; -1 reaches the editor as its
        // edit position.
        draftNoticeView.setOnClickListener(v -> loadCoEditDraft(-1));
        refreshLayout = (NoteDetailRefreshLayout) view.findViewById(R.id.refresh_layout);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fl_reply);
        replyBackgroundView = view.findViewById(R.id.reply_bg);
        replyBackgroundView.setVisibility(View.GONE);
        replyLoadingView = view.findViewById(R.id.reply_viewLoading);
        replyLoadingView.setVisibility(View.GONE);
        // This text view is looked up inside the reply loading view, not in the fragment root.
        replyLoadingText = (TextView) replyLoadingView.findViewById(R.id.tvLoading);
        replyLoadingText.setText(R.string.note_repley_isending);
        replyBackgroundView.setOnClickListener(clickHandler);
        castLayout = (RelativeLayout) view.findViewById(R.id.rl_cast);
        castLayout.setVisibility(View.GONE);
        missionControlView = (TextView) view.findViewById(R.id.mission_control);
        missionControlView.setOnClickListener(clickHandler);
        bottomLayout = view.findViewById(com.fanzhou.R.id.bottom);

        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickHandler);
        leftActionView = toolbar.getLeftAction();
        // 右分享
        rightActionView = toolbar.getRightAction();
        rightActionView.setVisibility(View.VISIBLE);
        missionControlAction = toolbar.getRightAction2();
        missionControlAction.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(actionListener);

        recyclerView = (PowerfulRecyclerView) view.findViewById(R.id.rv_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // All item animations are zero length and change animations are off, so
        // notifyDataSetChanged, which this screen calls often, redraws rows in place without
        // cross-fades.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // One drag helper is shared by the adapter footer, the web view and the dragTouchHelper
        // alias, so scroll offsets and footer state are seen by all three.
        loadMoreFooter = new DragTouchHelper();
        refreshLayout.setDelegate(this);
        NoteRefreshViewHolder refreshViewHolder = new NoteRefreshViewHolder(activity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullDownRefreshText(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseRefreshText(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingText(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setScrollableView(recyclerView);
        // A note opened from the recycle bin cannot be refreshed by pulling down.
        if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
            refreshLayout.setPullDownRefreshEnable(false);
        }
        detailHeaderView = new NoteDetailHeaderView(activity);
        webView = detailHeaderView.getNoteWebView();
        webView.setFocusableInTouchMode(false);
        replyAdapter = new NoteCommentAdapter(adapterItems);
        replyAdapter.setHasStableIds(true);
        // The draft header is added before the detail header that holds the web view.
        replyAdapter.addHeaderView(draftHeaderView);
        replyAdapter.addHeaderView(detailHeaderView);
        replyAdapter.setDragTouchHelper(loadMoreFooter);
        recyclerView.setAdapter(replyAdapter);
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

        // Only a plain note gets the title icon. A course key wins over a teach plan id when both
        // are present, and both remove the title tap that would open the notebook.
        if (StringUtils.isEmpty(teachPlanId) && StringUtils.isEmpty(courseKey)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.note_detail_title_icon), null, null, null);
        }
        if (StringUtils.isEmpty(courseKey) && StringUtils.isEmpty(teachPlanId)) {
            titleView.setText(activity.getString(R.string.tab_note));
        } else if (!StringUtils.isEmpty(courseKey)) {
            titleView.setText(editorName);
            titleView.setOnClickListener(null);
        } else if (!StringUtils.isEmpty(teachPlanId)) {
            titleView.setText("教案");
            titleView.setOnClickListener(null);
        }

        // In the recycle bin the right action restores the note; elsewhere it opens the more menu
        // or, for a plan, the course page. It stays hidden and disabled until updateBottomBar or
        // enableRightAction turns it on after loading.
        if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
            rightActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left), null, null, null);
            rightActionView.setText("还原");
        } else {
            rightActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_shared), null, null, null);
            rightActionView.setText(StringUtils.isEmpty(courseKey) && StringUtils.isEmpty(teachPlanId) ? "更多" : "课程");
        }
        missionControlAction.setText("工具");
        rightActionView.setEnabled(false);
        rightActionView.setClickable(false);
        rightActionView.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.fanzhou.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyInputView = (TextView) view.findViewById(R.id.etReplyText);
        replyInputView.setHint(getString(R.string.reply_note_hint));
        replyInputView.setFocusable(false);
        replyInputView.setClickable(true);
        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);
        shareButton = (Button) view.findViewById(R.id.btnShare);
        praiseButton = (Button) view.findViewById(R.id.btnPraise);
        shareButton.setVisibility(View.GONE);
        replyInputView.setOnClickListener(clickHandler);
        praiseButton.setOnClickListener(clickHandler);
        shareButton.setOnClickListener(clickHandler);

        // While dragging, the audio switch window is closed. Once idle, the back-to-top button
        // shows when the first visible item is at position 50 or beyond and hides below that. Any
        // state other than idle closes the reply popup.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().dismissWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = getRecyclerView(NoteDetailFragment.this).getLayoutManager();
                    int firstVisibleItemPosition = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        firstVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                    }
                    if (firstVisibleItemPosition >= 50) {
                        getToTopView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getToTopView(NoteDetailFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    if (getPopupWindow(NoteDetailFragment.this) != null && getPopupWindow(NoteDetailFragment.this).isShowing()) {
                        getPopupWindow(NoteDetailFragment.this).dismiss();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll refreshes lastClickTime, so onAttachmentClick ignores taps that come
                // within 500 ms of a scroll.
                setLastTime(NoteDetailFragment.this, System.currentTimeMillis());
                setScrollOffset(NoteDetailFragment.this, getScrollOffset(NoteDetailFragment.this) + dy);
                if (getWebView(NoteDetailFragment.this).getNoteDragTouchHelper() != null) {
                    getWebView(NoteDetailFragment.this).getNoteDragTouchHelper().updateScrollOffset(getScrollOffset(NoteDetailFragment.this));
                }
            }
        });

        // Raw screen positions are recorded on every event; a move of more than 5 px from the down
        // point counts as a scroll for the attachment-tap guard. Returning false lets the list
        // handle the event as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouchX(NoteDetailFragment.this, event.getRawX());
                setTouchY(NoteDetailFragment.this, event.getRawY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTouchDownX(NoteDetailFragment.this, getTouchX(NoteDetailFragment.this));
                        setTouchDownY(NoteDetailFragment.this, getTouchY(NoteDetailFragment.this));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(getTouchX(NoteDetailFragment.this) - getTouchDownX(NoteDetailFragment.this)) > 5
                                || Math.abs(getTouchY(NoteDetailFragment.this) - getTouchDownY(NoteDetailFragment.this)) > 5) {
                            setLastTime(NoteDetailFragment.this, System.currentTimeMillis());
                        }

                        break;
                }
                return false;
            }
        });

        // White at first so the spinner covers the empty page; updateViews makes it transparent
        // once content is in.
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(R.color.white));
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(clickHandler); // 点击重新加载

        commentHintView = (TextView) view.findViewById(R.id.tv_to_edit);

        imageCountView = (TextView) view.findViewById(R.id.tvImageCount);
        // In reply-notice mode the ids come from the host activity's intent and default to 0 when
        // absent. msgId is kept in replyPageCount, and the reply order is forced to 0.
        if (replyPage == NoteConstants.FROM_REPLY_NOTICE || replyPage == NoteConstants.FROM_REPLY_LOCATE) {
            isFromReply = true;
            replyId = activity.getIntent().getIntExtra("replyId", 0);
            replyPageCount = activity.getIntent().getIntExtra("msgId", 0);
            replyOrder.setOrders(0);
        }
        selectImageButton = (ImageView) view.findViewById(R.id.btnSelectImage);
        selectImageButton.setOnClickListener(clickHandler);
        loadAllLayout = (RelativeLayout) view.findViewById(R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(clickHandler);

        smiliesButton = (Button) bottomBar.findViewById(R.id.btn_smilies);
        smiliesButton.setVisibility(View.GONE);
        // ClickHandler holds no state, so this separate instance behaves exactly like
        // clickHandler.
        smiliesButton.setOnClickListener(new ClickHandler());
        screenCastController = (ScreenCastController) view.findViewById(com.fanzhou.R.id.screen_control);
        // The views and lists that other parts of the screen reach under other names.
        tipView = titleView;
        commentList = recyclerView;
        progressView = loadingView;
        contentReloadView = reloadView;
        replyBar = bottomBar;
        lessonPlanLayout = castLayout;
        headerView = detailHeaderView;
        adapter = replyAdapter;
        items = adapterItems;
        dragTouchHelper = loadMoreFooter;
        // The web view gets the same drag helper so it receives the scroll offsets that the list
        // reports.
        webView.setNoteDragTouchHelper(loadMoreFooter);
    }

    public static void invokeRefreshBottomBar(NoteDetailFragment fragment) {
        fragment.updateBottomBar();
    }

    public static void invokeLoadReplyList(NoteDetailFragment fragment) {
        fragment.loadReplies();
    }

    // Builds the header info of the teach plan, lesson plan or note and returns it as JSON.
    private String buildNoteHeadJson() {
        this.headInfo = new NoteHeadInfo();
        TeachPlanData teachPlanData = this.teachPlanData;
        String json = "";
        if (teachPlanData != null) {
            OperationAuth operation = teachPlanData.getOperation();
            TeachPlan plan = this.teachPlanData.getPlan();
            if (plan != null) {
                this.headInfo.setPuid(plan.getPuid());
                this.headInfo.setCid(courseKey);
                this.headInfo.setContent("");
                this.headInfo.setCreateName(plan.getCreateName());
                this.headInfo.setCreateTime(formatTime(plan.getInsertTime()));
                this.headInfo.setReadCount("0");
                this.headInfo.setUpdateText("");
                this.headInfo.setOpenedState(3);
                this.headInfo.setUpdateTime(formatTime(plan.getUpdateTime()));
                if (operation.getDelete() == 0) {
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
                    this.headInfo.setHasDelete(1);
                    if (StringUtils.equals("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getAccount().getPuid())) {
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
                // Owner means the same puid or the same uid as the current account; anyone else
                // gets 1 for both, and hasReader keeps its default.
                if (!StringUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                        && !StringUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                } else {
                    // The owner's rights depend on the local copy: a missing copy or edit status 2
                    // blocks both, and a notebook with operable 0 blocks both as well.
                    Note note = noteStore.getNote(noteInfo.getCid());
                    if (note != null && note.getEditStatus() != 2) {
                        this.headInfo.setHasDelete(0);
                        this.headInfo.setHasEdit(0);
                    } else {
                        this.headInfo.setHasDelete(1);
                        this.headInfo.setHasEdit(1);
                    }
                    this.headInfo.setHasReader(0);
                    if (note != null) {
                        NoteBook book = null;
                        if (!StringUtils.isEmpty(note.getNotebookCid())) {
                            book = notebookStore.getNotebook(note.getNotebookCid());
                        }
                        if (book != null && book.getOperable() == 0) {
                            this.headInfo.setHasDelete(1);
                            this.headInfo.setHasEdit(1);
                        }
                    }
                }
                // Runs for owners and others alike, after the checks above, so the server's delete
                // right of 1 can allow deletion again.
                UserAuth userAuth = noteInfo.getUserAuth();
                if (userAuth != null) {
                    OperationAuth operationAuth = userAuth.getOperationAuth();
                    if (operationAuth != null && operationAuth.getDelete() == 1) {
                        this.headInfo.setHasDelete(0);
                    }
                }
                // Recycle-bin mode is applied last and overrides every earlier value.
                if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                    this.headInfo.setHasReader(1);
                }
                this.headInfo.setOpenedState(noteInfo.getOpenedState());
                this.headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
            }
        }
        // A failed serialization leaves the result as the empty string; the callers skip empty
        // JSON.
        try {
            json = JsonSerializer.getInstance().toJson(this.headInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static PowerfulRecyclerView getRecyclerView(NoteDetailFragment fragment) {
        return fragment.recyclerView;
    }

    public static void invokeToggleReplyOrder(NoteDetailFragment fragment) {
        fragment.toggleReplyOrder();
    }
    public NoteOpenHelper openHelper;
    public boolean h5PageFinished;
    public ImageView headerImageView;
    public String createrId;
    public ImageView toolbarImageView;
    public String createrPuId;
    public NoteAttachmentPresenter noteAttachmentPresenter;
    public ReplyDraftStore replyDraftStore;
    public String cid;
    public TextView emptyTipTxtView;
    public String noteSyncUrl;
    public AttachmentLoader attachmentLoader;
    public String planCourseId;
    public String classId;
    public int role;
    public String editorUid;
    public int[] viewLocation;
    public InputMethodManager inputMethodManager;
    public String contentHtml;
    public AuthorPresenter authorPresenter;
    public int pageOffset;
    public NoteModel noteModel;
    public boolean starred = false;
    public boolean silentLoading = false;
    public String errorMessage = null;
    public int replyCount = 0;
    /**
     * Hides the cast controller while the helper reports visible and shows it otherwise; it always
     * returns false.
     */
    public ViewVisibilityHelper.VisibilityCallback displayListener = new ViewVisibilityHelper.VisibilityCallback() {
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int mode) {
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
    /**
     * The chosen value becomes listMode and is applied to the adapter right away.
     */
    public OnValueSelectedListener valueSelectedListener = new OnValueSelectedListener() {
        @Override
        public void onValueSelected(int value) {
            setSelectedValue(NoteDetailFragment.this, value);
            applySelectedValue();
        }
    };

    /**
     * Returns early only when pageMode is MODE_NO_TITLE and differs from both title modes, or when
     * no notebook cid is set. Otherwise the title shows the cid in blue, updateNotebookName may
     * replace it with a notebook name, and reward mode finally turns it gray.
     */
    private void refreshTitle() {
        if (pageMode == NoteMode.MODE_NO_TITLE && pageMode != NoteMode.MODE_TITLE && pageMode != NoteMode.MODE_TITLE_ALT) {
            return;
        }

        if (StringUtils.isBlank(cid)) {
            return;
        }
        titleView.setTextColor(0xff0099ff);
        titleView.setText(cid);
        updateNotebookName(notebookName, createrId, createrPuId);
        // in reward mode the title is shown in gray
        if (pageMode == NoteMode.MODE_REWARD) {
            titleView.setTextColor(0xff333333);
        }
    }

    /**
     * Starts reply paging over from page 1 and forgets a located reply. The request is only
     * started here; its result arrives later through the loader, after the view changes below have
     * run.
     */
    private void resetAndReload() {
        pageOffset = 0;
        replyId = 0;
        removeReplyItems();
        currentReplyPage = 1;
        pageNumber = 1;
        replyPage = 0;
        replies.clear();
        loadReplyPage();
        replyAdapter.setLoadMoreEnabled(true);

        loadAllLayout.setVisibility(View.GONE);
        replyAdapter.setFooterVisible(false);
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the reply draft saved under "note_" plus the note id. Its text becomes the input hint,
     * or the default hint when blank, and its images give the count badge. Without a draft both go
     * back to their defaults.
     */
    private void updateReplyHint() {
        String key = "" + "note" + "_" + noteId;
        Map<String, String> cacheData = replyDraftStore.getDraft(key);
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
                    // Images are read first as AlbumItem objects, skipping nulls. If that throws,
                    // the same text is read as a list of strings, skipping empty ones, so
                    // ["a.jpg",""] counts 1. When both fail the count stays 0 and the badge hides.
                    ArrayList<AlbumItem> imageItems = JsonSerializer.getInstance().fromJson(images,
                            new TypeToken<ArrayList<AlbumItem>>() {
                            }.getType());

                    if (imageItems != null && !imageItems.isEmpty()) {
                        for (AlbumItem drawable : imageItems) {
                            if (drawable == null) {
                                continue;
                            }
                            imageCount = imageCount + 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> imageItems = JsonSerializer.getInstance().fromJson(images,
                                new TypeToken<List<String>>() {
                                }.getType());

                        if (imageItems != null && !imageItems.isEmpty()) {
                            for (String drawable : imageItems) {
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

    /**
     * Loads the lesson plan for teachPlanId; guests get nothing. silentLoading keeps the spinner
     * hidden. Result 1 stores the plan, clears firstLoad and shows it through refreshContent;
     * other results show the reload view and a toast. A request error only hides the spinner and
     * ends load-more. Callbacks after the activity is destroyed are dropped.
     */
    private void loadLessonPlan() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        reloadView.setVisibility(View.GONE);
        if (!silentLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        LessonPlanRepository.loadLessonPlan(activity, teachPlanId, new Observer<ApiResource<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<LessonPlan>> resource) {
                if (resource.isLoading()) {

                } else if (resource.isSuccess()) {
                    if (ImageLoadUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                    replyAdapter.loadMoreComplete();
                    TData<LessonPlan> data = resource.data;
                    // A result of 1 counts as success. Any other value shows the reload view and a
                    // toast, with a fixed fallback text when the server sends no message.
                    if (data.getResult() == 1) {
                        setLessonPlan(NoteDetailFragment.this, data.getData());
                        setFirstLoad(NoteDetailFragment.this, false);
                        callRefreshContent(NoteDetailFragment.this);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        String errMsg = data.getErrorMsg();
                        if (StringUtils.isEmpty(errMsg)) {
                            errMsg = "教案加载失败了";
                        }
                        ToastUtils.show(activity, errMsg);
                        if (isDetailLoaded(NoteDetailFragment.this)) {
                            setDetailLoaded(NoteDetailFragment.this, false);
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

    /**
     * The bundle becomes the arguments that onAttach and onCreateView read.
     */
    public static NoteDetailFragment newInstance(Bundle bundle) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses what to load, in this order: reward mode opens the reward list; a teach plan id
     * loads the lesson plan; a course key loads the teach plan data. For a note, a local copy in
     * edit status 5 or 2 stops here, one in status 3, 1 or 4 is synced and shown from the store
     * without a request, and guests only finish the pull-to-refresh. Anything else goes to the
     * server through loader 1.
     */
    private void loadNote() {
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
            Note note = noteStore.getNote(noteId);
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 2)) {
                return;
            }
            if (note != null && (note.getEditStatus() == 3 || note.getEditStatus() == 1 || note.getEditStatus() == 4)) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                NoteSyncManager.getInstance(activity).syncNote(note.getCid(), null);
                applyNote(note);
                return;
            }
        }
        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        loaderManager.destroyLoader(1);
        // A sync URL from the arguments takes priority over the plain note id; both ask for images
        // at width 1080.
        String url = StringUtils.isEmpty(noteSyncUrl) ? ApiUrls.getNoteDetailUrl(getActivity(), noteId, 1080)
                : ApiUrls.getNoteDetailUrlBySource(getActivity(), noteSyncUrl, 1080);
        Bundle args = new Bundle();
        args.putString("url", url);

        reloadView.setVisibility(View.GONE);
        if (!silentLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, args, new NoteLoaderCallbacks());
    }

    /**
     * Creates the loader once and reuses it afterwards; each finished load redraws the reply list.
     * getUserFlower returns null until this has run.
     */
    private void initAttachmentLoader() {
        if (attachmentLoader == null) {
            attachmentLoader = new AttachmentLoader(activity, loaderManager);
            attachmentLoader.setOnLoadCompleteListener(new AttachmentLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete() {
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Asks the server where replyId sits in the note, through loader 12. While noteInfo is still
     * null, noteId is used as the cid.
     */
    private void loadReplyPosition() {

        loaderManager.destroyLoader(12);

        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        String cid = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.getReplyCountUrl(AccountManager.getInstance().getAccount().getPuid(), replyId, "", cid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(12, args, new ReplyPositionLoaderCallbacks());
    }

    /**
     * Loads the teach plan for the course key on the thread pool; guests get nothing, and
     * silentLoading keeps the spinner hidden.
     */
    private void loadTeachPlanData() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String url = ApiUrls.getTeachPlanUrl(planCourseId, courseKey);
        reloadView.setVisibility(View.GONE);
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
                if (ImageLoadUtils.isActivityDestroyed(activity)) {
                    return;
                }
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                replyAdapter.loadMoreComplete();
                // A null result only hides the spinner, with no toast and no reload view.
                if (result == null) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                TData<TeachPlanData> data = (TData<TeachPlanData>) result;
                // A result of 1 counts as success. Any other value shows the reload view and a
                // toast, with a fixed fallback text when the server sends no message.
                if (data.getResult() == 1) {
                    setTeachPlan(NoteDetailFragment.this, data.getData());
                    setFirstLoad(NoteDetailFragment.this, false);
                    callRefreshContent(NoteDetailFragment.this);
                } else {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                    String errMsg = data.getErrorMsg();
                    if (StringUtils.isEmpty(errMsg)) {
                        errMsg = "教案加载失败了";
                    }
                    ToastUtils.show(activity, errMsg);
                    if (isDetailLoaded(NoteDetailFragment.this)) {
                        setDetailLoaded(NoteDetailFragment.this, false);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    /**
     * Requests reply page pageNumber, 20 per page, in the current order, with images sized for
     * width 720; skipped in no-reply mode. The callbacks keep the page number that was asked for.
     */
    private void loadReplyPage() {
        if (pageMode == NoteMode.MODE_NO_REPLY) {
            return;
        }

        loaderManager.destroyLoader(2);
        String url = ApiUrls.getNoteReplyListUrl(getActivity(), noteId, pageNumber, 20,
                replyOrder.getOrders(), 720);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new ReplyListLoaderCallbacks(pageNumber));
    }

    /**
     * Sends the cast command with opt "0" and the same parameters as startScreenCastAndShow, only
     * in screen-cast mode. onDestroy and exitScreenCast use it. classId is left out when empty.
     */
    private void startScreenCast() {
        if (pageMode == NoteMode.MODE_SCREEN_CAST) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", planCourseId);
            if (!StringUtils.isEmpty(classId)) {
                paramMap.put("classId", classId);
            }
            paramMap.put("teachingPlanId", teachPlanId);
            paramMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
            paramMap.put("opt", "0");
            manager.sendCastCommand(paramMap);
        }
    }

    /**
     * In screen-cast mode this updates the cast button, sends the command with opt "1", shows the
     * cast controller and starts listening for visibility changes.
     */
    private void startScreenCastAndShow() {
        if (pageMode == NoteMode.MODE_SCREEN_CAST) {
            refreshScreenCastButton();

            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", planCourseId);
            if (!StringUtils.isEmpty(classId)) {
                paramMap.put("classId", classId);
            }
            paramMap.put("teachingPlanId", teachPlanId);
            paramMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
            paramMap.put("opt", "1");
            manager.sendCastCommand(paramMap);
            screenCastController.show();
            ViewVisibilityHelper.register(getActivity(), displayListener);
        }
    }

    /**
     * Restores the note from the recycle bin. On result 1 the note and notebook sync managers
     * refresh everything, and the activity returns RESULT_OK with the cid and finishes; otherwise
     * the server message or a fixed fallback is toasted.
     */
    private void restoreNote() {
        if (noteInfo == null) {
            return;
        }
        NoteRecycleRepository.restoreNote(activity, noteInfo.getCid(), new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    TData<String> data = resource.data;
                    if (data.getResult() == 1) {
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
                        ToastUtils.show(activity, msg);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(activity, "还原失败,请稍后重试");
                }
            }
        });
    }

    private void openClassTask() {
        ClassTaskActivity.start(getContext(), classId, planCourseId, 2);
    }

    /**
     * Opens the class page when a class id is known, otherwise the course page, in the web viewer
     * with client tools and toolbar type both set to 0.
     */
    private void openCoursePage() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils.isBlank(classId)) {
            params.setUrl(ApiUrls.getCourseUrl(planCourseId));
        } else {
            params.setUrl(ApiUrls.getClassUrl(classId));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Updates the praise state locally first and then sends the request. Praising raises the count
     * and puts the current user at the front of the praise users; cancelling lowers the count,
     * only when it is above 0, and removes the first entry with the current uid. Example: 4
     * praises including the user's own: cancelling gives 3 and removes the user. Badge, icon and
     * adapter are updated before the request goes out.
     */
    private void togglePraise() {
        // While requestPending is set, taps are ignored, so the count cannot change twice for one
        // request.
        if (requestPending) {
            return;
        }

        if (noteInfo != null) {
            String url = noteInfo.getIsPraise() == 0 ? ApiUrls.getPraiseNoteUrl(getActivity(), noteId) :
                    ApiUrls.getCancelPraiseNoteUrl(getActivity(), noteId);

            if (noteInfo.getIsPraise() == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser praiseUser = new PraiseUser();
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
                if (noteInfo.getPraise_count() > 0) {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);

                    List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                    if (praiseUsers != null) {
                        for (int index = 0; index < praiseUsers.size(); index++) {
                            PraiseUser praiseUser = praiseUsers.get(index);
                            if (("" + praiseUser.getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                praiseUsers.remove(index);
                                break;
                            }
                        }
                    }
                }
            }

            setPraiseBadge(noteInfo.getPraise_count());
            // With nobody praising and no replies held, the adapter's header section is hidden.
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

    /**
     * 65281 is also the code openLoginInfo uses; onActivityResult takes no action for it.
     */
    public static final int REQUEST_COMMENT = 65281;
    /**
     * Used for plan editor launches; an OK result is passed on to the caller and the activity
     * finishes either way.
     */
    public static final int REQUEST_EDIT = 65286;
    /**
     * Used for the image viewer that previewImages opens; edited images come back under
     * "editImageList".
     */
    public static final int REQUEST_MORE_REPLY = 65315;

    /**
     * An OK result carries the written reply under "reply", which is merged into replies.
     */
    private static final int REQUEST_EDIT_REPLY = 65285;
    /**
     * Used for note editor launches; onActivityResult finishes the activity whatever the result.
     */
    private static final int REQUEST_MORE = 65284;
    /**
     * An OK result that carries "noteInfo" replaces the held note.
     */
    private static final int REQUEST_USER_DETAIL = 65298;
    /**
     * 65446 is also the number openFriendValidation passes; an OK result here only redraws the
     * list.
     */
    private static final int REQUEST_TEACH_PLAN = 65446;
    public boolean hasLoaded;
    public ReplyStateHolder replyStateHolder;
    public int loadType;
    public boolean isReplyMode;
    public boolean isDataLoaded;
    public TopicReply editingReply;
    public boolean isEdit;
    public AttachmentManager attachmentManager;
    /**
     * Reply editor panel, created once by loadReplies(int, int) and reused, shown in the fl_reply
     * container; restoreState removes it and clears this field.
     */
    public NoteAdapter childFragment;
    public UserDataHelper operationHelper;
    public int counterValue;
    public SharePanel sharePanel;
    public String courseId;
    public View ptrHeaderView;
    public TextView hintTv;
    public RelativeLayout containerLayout;
    /**
     * Top-level replies posted from this screen; nested replies are not counted.
     */
    public int addedReplyCount;
    public int itemOffset;
    public boolean reloadRequested = false;
    public boolean loadFinished = false;
    public boolean loadFailed = false;
    public boolean refreshRequested = false;
    public AdapterUpdateListener updateListener = new AdapterUpdateListener();
    public boolean isReplyOpen = false;
    /**
     * Handed back through getResultIntent; filled with isDelete, replyId and msgId when the
     * located reply no longer exists.
     */
    public Intent resultIntent = new Intent();
    public boolean isGroupDynamic = false;
    public int totalPages = 1;
    /**
     * True until the first content is shown. onResume skips the full reload while it is set, and
     * resetAndRefresh sets it again.
     */
    public boolean firstLoad = true;

    /**
     * 语音播放监听
     */
    public VoiceStateListener voiceStateListener = new VoiceStateListener() {
        @Override
        public void onStateChanged() {
            triggerVoicePlayback(NoteDetailFragment.this);
        }

        @Override
        public void onProgress(int max, int progress) {

        }
    };

    /**
     * saveContent sets teachPlanChanged and clears canLeave for a teach plan; onBackPressed then
     * returns canLeave and shows the teach plan dialog.
     */
    public boolean teachPlanChanged = false;
    public boolean canLeave = true;

    public static PopupWindow getPopupWindow(NoteDetailFragment fragment) {
        return fragment.popupWindow;
    }

    public static View getDraftHintView(NoteDetailFragment fragment) {
        return fragment.draftNoticeView;
    }

    /**
     * Full reload: paging goes back to page 1, firstLoad is set again and held replies are dropped
     * before loadNote runs.
     */
    private void resetAndRefresh() {
        reloadRequested = true;
        refreshRequested = true;
        currentReplyPage = 1;
        pageNumber = 1;
        totalPages = 1;
        firstLoad = true;
        replies.clear();
        loadNote();
    }

    /**
     * After 150 ms, lets the reply panel handle back when it exists, says it can, and the fragment
     * is resumed.
     */
    @Override
    public void requestChildBack() {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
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
     * Asks before deleting; the positive button deletes through the delete API.
     */
    public void confirmDeleteNote() {
        String msg = getString(R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).setMessage(msg).setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(NoteDetailFragment.this);
                    }
                }).show();
    }

    /**
     * Rebuilds reply rows and the footer. While pages remain, load-more shows; on the last page
     * the footer is hidden when no replies are held or shows the end text, and after 200 ms it
     * stays only when the list cannot scroll either way, meaning all rows fit. Needs the adapter
     * and noteInfo.
     */
    public void refreshReplyList() {
        if (replyAdapter == null || noteInfo == null) {
            return;
        }
        resetTopicReplyItems();
        if (currentReplyPage < replyPageCount) {
            replyAdapter.showLoadMore();
        } else {
            if (replies.size() == 0) {
                loadMoreFooter.setFooterText("");
                loadMoreFooter.setLoading(false);
                replyAdapter.setFooterVisible(false);
            } else {
                loadMoreFooter.setFooterText(getString(R.string.topiclist_code_thatall));
                replyAdapter.setFooterVisible(loadMoreFooter.isFooterVisible());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                || getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                            replyAdapterOf(NoteDetailFragment.this).setFooterVisible(false);
                        } else {
                            replyAdapterOf(NoteDetailFragment.this).setFooterVisible(true);
                        }
                    }
                }, 200);
            }
        }
        initAttachmentLoader();
        // Jump-to-reply runs once. replyLocated stays true afterwards, so later refreshes do not
        // scroll again.
        if (from == NoteConstants.FROM_REPLY_LOCATE && replyId != 0) {
            // The target is searched among all rows, nested replies included, and the list scrolls
            // to one past its index after 500 ms. A reply that is not found gives a toast.
            if (replies.size() > 0 && !replyLocated) {
                replyLocated = true;
                final int position = findReplyPosition(adapterItems);
                if (position >= 0) {
                    if (recyclerView.getAdapter() != null && position < replyAdapter.getItemCount()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRecyclerView(NoteDetailFragment.this).scrollToPosition(position + 1);
                            }
                        }, 500);
                    }
                } else {
                    ToastUtils.show(activity, "没有找到该评论");
                }
            }
        }
        //设置点评和脚部视图显示
        if (!replies.isEmpty()) {
            // Sorting is offered from two replies up. With none held, the praise section hides as
            // well when nobody praised.
            if (replies.size() == 1) {
                replyAdapter.setSortVisible(false);
            } else {
                replyAdapter.setSortVisible(true);
            }
            replyAdapter.setReplyOrders(replyOrder.getOrders());
        } else {
            replyAdapter.setSortVisible(false);
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                replyAdapter.setPraiseVisibility(View.GONE);
            }
        }
        replyAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        // replyListenerRef is this fragment; it is removed again in onDestroyView.
        if (getActivity() instanceof MessageActivity) {
            ((MessageActivity) getActivity()).addMessageReceiver(replyListenerRef);
        }

        // Registered before loading starts, so the NoteChangedEvent posted when the note arrives
        // is received.
        EventBus.getDefault().register(this);
        // Arrival from a reply locate loads the reply's position first; every other entry loads the
        // note directly.
        if (replyPage == NoteConstants.FROM_REPLY_LOCATE) {
            loadReplyPosition();
        } else {
            loadNote();
        }
        refreshTitle();
        // The media centers and VoiceHelper listeners added here are removed in onDestroy.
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
            // Nothing to update for this result.
        } else if (requestCode == REQUEST_USER_DETAIL) {
            // isReplyMode turns on once the note comes back updated.
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = data.getParcelableExtra("noteInfo");
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
                isReplyMode = true;
            }
        } else if (requestCode == REQUEST_EDIT_REPLY) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result needs the note; a result without a reply only forgets the target.
                if (noteInfo == null) return;
                TopicReply resultReply = data.getParcelableExtra("reply");
                if (resultReply == null) {
                    replyTarget = null;
                    return;
                }

                // No reply under edit means a new reply was written; otherwise the edited reply
                // takes the returned fields.
                if (editingReply == null) {
                    if (replyTarget != null) {
                        // find the top-level reply that is the target or holds it among its second-level replies
                        for (TopicReply reply : replies) {
                            List<TopicReply> secondReplies = reply.getSecond_data();
                            TopicReply matched = reply;
                            // Children are searched only when this top-level reply is not itself
                            // the target.
                            if (reply.getId() != replyTarget.getId() && secondReplies != null) {
                                for (TopicReply child : secondReplies) {
                                    if (child.getId() == replyTarget.getId()) {
                                        matched = child;
                                        break;
                                    }
                                }
                            }
                            if (matched.getId() == replyTarget.getId()) {
                                // When the target is a second-level reply, the new reply records
                                // whom it answers; either way it is added under the top-level
                                // reply.
                                if (!matched.equals(reply)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(replyTarget.getCreater_id());
                                    replyTo.setReplyToPuid(replyTarget.getCreaterPuid());
                                    replyTo.setReplyToName(replyTarget.getCreater_name());
                                    resultReply.setReplyTo(replyTo);
                                }
                                if (reply.getSecond_data() == null) {
                                    reply.setSecond_data(new ArrayList<TopicReply>());
                                }
                                reply.getSecond_data().add(resultReply);
                                break;
                            }
                        }
                    } else {
                        // A new top-level reply gets parent id -1 and goes last in oldest-first
                        // order and first otherwise, matching sortTopicReplies.
                        resultReply.setParent_id(-1);
                        if (replyOrder.getOrders() == 0) {
                            replies.add(resultReply);
                        } else {
                            replies.add(0, resultReply);
                        }
                    }
                    // Only top-level replies change addedReplyCount and the note's reply count. Nested
                    // replies leave both unchanged.
                    if (replyTarget == null) {
                        addedReplyCount++;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    buildHeader(false);
                    replyTarget = null;
                    replyInputView.setHint(getString(R.string.reply_note_hint));
                    // Footer and sort controls are reworked only when no pages remain to load.
                    if (currentReplyPage >= replyPageCount) {
                        if (replies.size() == 0) {
                            replyAdapter.setSortVisible(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                replyAdapter.setPraiseVisibility(View.GONE);
                            }
                            loadMoreFooter.setFooterText("");
                            loadMoreFooter.setLoading(false);
                            replyAdapter.setFooterVisible(false);
                        } else {
                            loadMoreFooter.setFooterText(getString(R.string.topiclist_code_thatall));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                            || getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                        getLoadMoreFooter(NoteDetailFragment.this).setLoading(false);
                                        replyAdapterOf(NoteDetailFragment.this).setFooterVisible(false);
                                    } else {
                                        replyAdapterOf(NoteDetailFragment.this).setFooterVisible(true);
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
                    editingReply.setContent(resultReply.getContent());
                    editingReply.setImg_data(resultReply.getImg_data());
                    editingReply.setUpdateText(resultReply.getUpdateText());
                    editingReply.setAtTo(resultReply.getAtTo());
                    // Attachments are replaced only when the result carries some, so an edit
                    // without attachments keeps the old ones.
                    if (resultReply.getAttachment() != null && resultReply.getAttachment().size() > 0) {
                        editingReply.setAttachment(resultReply.getAttachment());
                    }

                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                    replyInputView.setHint(getString(R.string.reply_note_hint));
                    editingReply = null;
                    replyTarget = null;
                }
                initAttachmentLoader();
                EventBus.getDefault().post(new NoteChangedEvent(noteInfo, true));
            } else {
                replyInputView.setHint(getString(R.string.reply_note_hint));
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
            // The note editor was opened from here; whatever it returns, this screen closes.
            activity.finish();
        } else if (requestCode == REQUEST_MORE_REPLY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Edited images come back as a list; a missing or empty list changes nothing.
                List reply = (List) data.getSerializableExtra("editImageList");
                if (reply != null && !reply.isEmpty()) {
                    replaceLocalImages(reply);
                }
            }
        } else if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    /**
     * Creates the stores and helpers the rest of the fragment relies on. The handler is created on
     * the thread calling onAttach, the main thread, so posted work runs there. noteObserver is
     * registered here and unregistered in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        shareHelper = new ShareHelper(activity);
        // The share callback set here is cleared again in onDetach.
        shareHelper.setCallback(this);
        authorPresenter = AuthorPresenter.getInstance(activity);
        noteStore = NoteRepository.getInstance(activity);
        noteRepository = noteStore;
        replyDraftStore = new ReplyDraftStore(activity);
        notebookStore = NotebookRepository.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        NoteChangeNotifier.getInstance().registerObserver(noteObserver);
        operationHelper = UserDataHelper.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        attachmentManager = new AttachmentManager(this.activity, updateListener);
        replyStateHolder = new ReplyStateHolder();
    }

    /**
     * In teach plan mode the result is canLeave, and the dialog shows only when leaving is blocked
     * by a change. Otherwise an added reply panel decides, and with none the value is true.
     */
    @Override
    public boolean onBackPressed() {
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

    /**
     * Reads the arguments and builds the view. It returns null and leaves when there is no
     * container, the login has expired (the user is then logged out), there are no arguments, or
     * none of noteId, course key and teach plan id is given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        notebookName = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuId = arguments.getString("createrPuId");
        pageMode = arguments.getInt(NoteConstants.KEY_PAGE_MODE, 0);
        // The same "from" value goes to replyPage, which paging overwrites later, and to from,
        // which keeps it.
        replyPage = arguments.getInt("from", 0);
        from = replyPage;
        isEdit = arguments.getBoolean("edit", false);
        isScrollToReply = arguments.getBoolean("isScrollToReply", false);
        isGroupDynamic = arguments.getBoolean("isPersonGroupDynamic", false);
        showSign = arguments.getBoolean("isShowSign", true);

        planCourseId = arguments.getString("courseId");
        role = arguments.getInt("role", 0);
        classId = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        courseKey = arguments.getString("uuid");
        listTools = arguments.getIntArray("list_tools");

        loadType = arguments.getInt("loadType", 0);
        noteSyncUrl = arguments.getString("noteSyncUrl");
        if (StringUtils.isEmpty(noteId) && StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        // 获取当前Note所属笔记本名称和cid
        if (StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            // For a plain note, a local copy opens replies unless it is in edit status 2, and
            // fills a missing notebook name or cid from the stored notebook; without a cid the
            // name becomes the root name.
            Note note = noteStore.getNote(noteId);
            if (note != null && note.getEditStatus() != 2) {
                isReplyOpen = true;
            }
            // 如果note没有笔记本名称或cid，则根据该note的notebookCid来查询当前note所属的notebook，获取名称和cid
            if (note != null && (StringUtils.isBlank(notebookName) || StringUtils.isBlank(cid))) {
                NoteBook b = notebookStore.getNotebook(note.getNotebookCid());
                if (b != null) {
                    notebookName = b.getName();
                    cid = b.getCid();
                }
                if (StringUtils.isBlank(cid)) {
                    notebookName = "根目录";
                }
            }

        }

        // The reply order starts as oldest first (0) for this note, with type 0.
        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(0);

        // Both lists must exist before initView, which hands adapterItems to the adapter.
        adapterItems = new ArrayList<>();
        replies = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_note_body_new2, container, false);
        draftHeaderView = inflater.inflate(R.layout.fragment_note_body_draft_header, null);
        initView(view);
        if (StringUtils.isBlank(courseKey) && StringUtils.isBlank(teachPlanId)) {
            // A local note in edit status 3 hides the cast controller; any other note registers
            // for cast state, marks itself cast state 1 and shows the controller.
            Note note = noteStore.getNote(noteId);
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                setupScreenCastListener();
                ClassCastScreenManager.getInstance().setCastState(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);//设置可见
                ViewVisibilityHelper.register(getActivity(), displayListener);
            }
        } else {
            // A plan opened to cast is shown on the classroom screen; onDestroy ends the cast.
            startScreenCastAndShow();
        }
        return view;
    }

    /**
     * Sends the closing cast command in cast mode, resets this note's cast state to 0, and removes
     * the listeners added in onActivityCreated, onCreateView and onResume. The web view is
     * destroyed and nulled, so later callbacks that check it do nothing.
     */
    @Override
    public void onDestroy() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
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
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageActivity && replyListenerRef != null) {
            ((MessageActivity) getActivity()).removeMessageReceiver(replyListenerRef);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        shareHelper.release();
        NoteChangeNotifier.getInstance().unregisterObserver(noteObserver);
        shareHelper.setCallback(null);
    }

    /**
     * Closes this screen when the deleted note is the one shown, whoever posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteDeletedEvent event) {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }

        Note note = event.getNote();
        if (noteInfo != null && StringUtils.equals(noteInfo.getCid(), note.getCid())) {
            activity.finish();
        }
    }

    /**
     * Type-2 events for this note replace its praise users and count; other types and other notes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseEvent event) {
        if (!isAdded()) {
            return;
        }

        List<PraiseUser> praiseUsers = event.getPraiseUsers();
        String noteId = event.getCid();
        int type = event.getType();
        int count = event.getCount();
        if (type == 2) {
            if (noteInfo != null && StringUtils.equals(noteId, noteInfo.getCid())) {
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
        // The presenter and attachment playback pause with the screen, and a visible video pauses
        // too.
        authorPresenter.pause();
        attachmentManager.pause();
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.pause();
        }
    }

    /**
     * Refreshes the reply hint every time. Each resume after the first content has shown reloads
     * the note and replies through refreshDetail.
     */
    @Override
    public void onResume() {
        super.onResume();
        authorPresenter.resume();
        refreshOnResume();
        if (AppConfig.screenCastRefreshEnabled) {
            applyFeature();
        }
        attachmentManager.resume();
        // The listener is added again on each resume and removed in onDestroy.
        ClassCastScreenManager.getInstance().addListener(this, screenCastListener);
        if (firstLoad) {
            return;
        }
        refreshDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    public int noteType;
    public boolean scrollToComment;
    public int listMode;
    public boolean edited;
    public View replyBar;
    public RelativeLayout lessonPlanLayout;
    public ImageView moreView;
    public NoteDetailPanel detailPanel;
    public int keyboardHeight;
    public float lastX;
    public float lastY;
    public float moveDistance;
    public Attachment currentAttachment;
    public String folderId;
    /**
     * Same list as adapterItems; initView sets it.
     */
    public List<Parcelable> items;
    public TextView subtitleView;
    public View maskView;
    public int[] location;
    public RelativeLayout topLayout;
    public int scrollPosition;
    /**
     * Same adapter as replyAdapter; initView sets it.
     */
    public NoteCommentAdapter adapter;
    public String creatorPuid;
    public boolean loading;
    public int totalReplyCount;
    public DragTouchHelper dragTouchHelper;
    /**
     * Copy of the "from" argument that paging never changes, unlike replyPage.
     */
    public int from;
    public boolean praising = false;
    public boolean refreshing = false;
    public boolean loadingMore = false;
    public boolean collected = false;
    public boolean replyOnClick = false;
    public boolean commentEnabled = true;
    public boolean readOnly = false;
    public int replyPageNumber = 1;
    public int totalPage = 1;
    public boolean hasMore = false;
    public boolean editorMode = false;
    public boolean autoLoad = true;
    public ArrayList<Long> attachmentIds = new ArrayList<>();
    public boolean hasScrolled = false;
    public boolean canLoadMore = true;
    /**
     * Cast state from the last listener callback; -1 until one arrives.
     */
    public int screenCastState = -1;
    public boolean screenCasting = false;
    public ScreenCastStateListener screenCastListener = new ScreenCastStateListener() {
        @Override
        public void onStateChanged(int state) {
            NoteDetailFragment.setScreenCastState(NoteDetailFragment.this, state);
            NoteDetailFragment.callOnScreenCastChanged(NoteDetailFragment.this);
        }
    };

    /**
     * Does the same job as AdapterUpdateListener, through the adapter alias.
     */
    public class FlowerUpdater implements OnUpdateListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.accessAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.accessAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * Sticky, so the last sticky event of this type is also delivered on register. Only type-2
     * events with a positive count for this note apply; in editor mode the page gets the editor
     * data again, otherwise the list rows are rebuilt.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(DynamicReadCountEvent event) {
        String cid = event.getId();
        int readCount = event.getReadCount();
        int type = event.getType();
        if (!StringUtils.isEmpty(cid) && readCount > 0 && type == 2) {
            Note note = noteInfo;
            if (note != null && StringUtils.equals(note.getCid(), cid)) {
                noteInfo.setReadPersonCount(readCount);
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

    /**
     * Runs only while resumed and only for this note. This is how a loaded note reaches the
     * screen: NoteLoaderCallbacks posts the event, and reloadNote redraws it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteChangedEvent event) {
        if (isResumed()) {
            String cid = event.getCid();
            Note note = noteInfo;
            if (note != null && StringUtils.equals(cid, note.getCid())) {
                reloadNote(event.getNote());
                Note localNote = noteRepository.getNote(noteId);
                // A locally stored note with edit status 3 hides the cast controller. Any other
                // status binds the note for casting and shows the controller.
                if (localNote != null && localNote.getEditStatus() == 3) {
                    screenCastController.setVisibility(View.GONE);
                } else {
                    ClassCastScreenManager.getInstance().bindNote(noteId, 1);
                    screenCastController.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fetches the note's PPT state and, 500 ms later, passes its pptActiveData array to the page.
     * Missing data, a failed result or invalid JSON change nothing.
     */
    private void loadPptActiveData(String cid) {
        if (StringUtils.isEmpty(cid)) {
            return;
        }
        PptDataLoader.load(activity, cid, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> result) {
                if (result.isSuccess()) {
                    if (ImageLoadUtils.isActivityDestroyed(NoteDetailFragment.hostActivityOf(NoteDetailFragment.this))) {
                        return;
                    }
                    TData<String> tData = result.data;
                    if (tData != null && tData.getResult() == 1) {
                        String data = tData.getData();
                        if (!StringUtils.isEmpty(data)) {
                            try {
                                JSONArray pptData = new JSONObject(data).optJSONArray("pptActiveData");
                                if (pptData != null) {
                                    NoteDetailFragment.getHandler(NoteDetailFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (NoteDetailFragment.getEditorHelper(NoteDetailFragment.this) != null) {
                                                NoteDetailFragment.getEditorHelper(NoteDetailFragment.this)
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
     * These setters return the stored value so they can be used inside expressions.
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
     * Fetches the co-editing version of the note. When it has editor content, that content and the
     * note text are copied into a converted copy of the current note, which opens in the editor
     * with mode as the edit position. Failures toast the server message or a fixed text.
     */
    private void loadCoEditDraft(int mode) {
        NoteApi.loadNoteDetail(activity, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<ApiResource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<NoteInfo>> result) {
                boolean success = result.isSuccess();
                String defaultMessage = "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25";
                if (success) {
                    TData<NoteInfo> tData = result.data;
                    if (tData != null && tData.getResult() == 1 && tData.getData() != null) {
                        Note data = tData.getData();
                        Note note = NoteInfo.convertFromNote(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                        if (data.getEditorData() != null && !StringUtils.isEmpty(data.getEditorData().getContent())) {
                            note.getEditorData().setContent(data.getEditorData().getContent());
                            note.setContent(data.getContent());
                        }
                        NoteDetailFragment.callShowDraft(NoteDetailFragment.this, mode, note);
                    } else {
                        String message = tData != null && !StringUtils.isEmpty(tData.getErrorMsg()) ? tData.getErrorMsg() : defaultMessage;
                        ToastUtils.show(NoteDetailFragment.hostActivityOf(NoteDetailFragment.this), message);
                    }
                } else if (result.isError()) {
                    ToastUtils.show(NoteDetailFragment.hostActivityOf(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
                }
            }
        });
    }

    private void setContentChanged(boolean changed) {
        contentChanged = changed;
    }

    private void loadNoteAsync(boolean value) {
        new LoadNoteTask(this, value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Redraws the screen for the loaded source. For a note, hideReplies hides the reply bar,
     * bottom layout and left action; otherwise they show and replies load while autoLoad is set.
     * The adapter is then configured and the rows rebuilt. For a plan, replies stay off, the title
     * shows the plan and lesson tabs appear once the page is ready.
     */
    private void updateViews(boolean hideReplies) {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (teachPlanData == null && lessonPlan == null) {
            shareHelper.setAttachments(noteInfo.getAttachment());
            if (hideReplies) {
                bottomLayout.setVisibility(View.GONE);
                replyBar.setVisibility(View.GONE);
                leftActionView.setVisibility(View.GONE);
            } else {
                // loadReplies clears autoLoad, so this first load happens once per reload and
                // later pages come through onLoadMore.
                if (autoLoad) {
                    loadReplies();
                }
                bottomLayout.setVisibility(View.VISIBLE);
                replyBar.setVisibility(View.VISIBLE);
                leftActionView.setVisibility(View.VISIBLE);
            }
            if (from == PageFrom.TYPE_EDIT) {
                leftActionView.setClickable(true);
                leftActionView.setEnabled(true);
                leftActionView.setVisibility(View.VISIBLE);
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
            }
            updatePraiseCount(noteInfo.getPraise_count());
            items.clear();
            if (!editorMode) {
                adapter.setHeaderView(headerView);
            }
            initAttachmentLoader();
            dragTouchHelper.setTag("");
            adapter.bindRecyclerView(this, recyclerView);
            adapter.setNoteInfo(noteInfo);
            adapter.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
            adapter.setUserAuth(noteInfo.getUserAuth());
            adapter.setReadOnly(hideReplies);
            adapter.setListMode(listMode);
            adapter.setCommentEnabled(commentEnabled);
            adapter.setReplyOrders(replyOrder.getOrders());
            adapter.setAdapterCallback(new ReplyAdapterCallback(this::toggleReplyOrder));
            adapter.setContentListener(new NoteContentListener() {
                @Override
                public void onImageClick(NoteImage image, int position) {
                    NoteDetailFragment.this.onContentClick(position);
                }

                @Override
                public void onImagePreview(NoteImage image, int position) {
                    // Example: position 5 gives image index 2, and positions 1 and 2 give 0.
                    NoteDetailFragment.this.previewNoteImage((position - 1) / 2, image);
                }

                @Override
                public void onTextClick(NoteText text, int position) {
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
            if (info != null && info.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
            }
            adapter.setItemActionListener(this);
            adapter.setListener(this);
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
                    NoteDetailFragment.accessEditChildReply(NoteDetailFragment.this, reply, childReply, position);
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
            if (hideReplies) {
                adapter.setReplyEnabled(false);
            } else {
                adapter.setReplyEnabled(true);
            }
            adapter.setFrom(from);
            if (!hideReplies) {
                updateBottomBar();
                leftActionView.setEnabled(true);
            }
            buildItems(hideReplies);
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(View.GONE);
            if (scrollToComment && !hideReplies) {
                scrollToReply(-1);
            }
            return;
        }
        // A plan has no reply paging, so autoLoad is cleared before the plan views show.
        autoLoad = false;
        showTeachPlan();
        bottomLayout.setVisibility(View.VISIBLE);
        replyBar.setVisibility(View.GONE);
        leftActionView.setVisibility(View.GONE);
        if (lessonPlan != null && attachmentHelper.isReady()) {
            lessonPlanLayout.setVisibility(View.VISIBLE);
            showLessonPlan();
        }
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
        loadingView.setVisibility(View.GONE);
        enableRightAction();
    }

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

    /**
     * With replyOnClick the reply input opens at that position; otherwise a tap only hides the
     * keyboard.
     */
    public void onContentClick(int position) {
        if (replyOnClick) {
            showReplyInput(position, "");
        } else {
            hideSoftInput();
        }
    }

    public void openUser(String userId) {
        openUserHome(userId, false);
    }

    /**
     * Ignored while autoLoad is set, so the automatic first page and a load-more cannot both
     * start.
     */
    @Override
    public void onLoadMore() {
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
     * Rebuilds the list rows from noteInfo. Outside editor mode they start with header 0, the
     * content blocks and the attachment list; then, unless replies are hidden, header 1 and the
     * reply rows follow. The head info JSON built here is only logged.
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
            String json = "";
            info.setReadCount("" + readCount);
            info.setHasDelete(0);
            info.setHasEdit(0);
            info.setOpenedState(noteInfo.getOpenedState());
            info.setUpdateTime(noteInfo.getUpdateTimeStr());
            try {
                json = JsonSerializer.getInstance().toJson(info);
            } catch (Exception e) {}
            LogUtil.log("HtmlEditor", "json\u5b57\u7b26\u4e32\uff1a:" + json);
            NoteDetailHeader header = new NoteDetailHeader(0);
            header.setmNote(noteInfo);
            items.add(header);
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(noteInfo);
            if (!contentItems.isEmpty()) {
                Parcelable parcelable = contentItems.get(contentItems.size() - 1);
                // drop a trailing blank text block
                if (parcelable instanceof NoteText && StringUtils.isEmpty(((NoteText) parcelable).getText().trim())) {
                    contentItems.remove(parcelable);
                }
            }
            items.addAll(contentItems);
            // The attachment row is added whenever the list exists, even when it is empty.
            ArrayList<Attachment> attachment = noteInfo.getAttachment();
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
            if (replies != null && !replies.isEmpty()) {
                addReplyItems();
            }
        }
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a change-tab notice for the lesson plan; lessonPlan must be set.
     */
    private NoticeBody createTeachPlanNotice(int tab) {
        TeachPlanBody body = new TeachPlanBody(TeachPlanBody.TeachPlanType.CHANGE_TAB,
                new TeachPlanBody.TeachPlanData(tab, "" + lessonPlan.getId(), TeachPlanBody.TeachPlanType.CHANGE_TAB.name()));
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), body);
    }

    /**
     * Example: 1200 shows "999+", 15 shows "15", and 0 or less hides the count.
     */
    private void updatePraiseCount(int count) {
        if (count > 0) {
            if (count > 999) {
                praiseCountView.setText("999+");
            } else {
                praiseCountView.setText("" + count);
            }
            praiseCountView.setVisibility(View.VISIBLE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Only when opened from the teach page while the cast manager's status is 1: classBefore,
     * classCenter and classAfter send tabs 0, 1 and 2; any other tab sends nothing.
     */
    @Override
    public void onLessonTabChanged(String tab) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (from == PageFrom.TYPE_TEACH && manager.getStatus() == 1) {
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

    /**
     * Praises or cancels a reply through loader 13, chosen by the reply's own state; fast repeated
     * taps are ignored.
     */
    private void praiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(13);
        loadingView.setVisibility(View.VISIBLE);
        String url = reply.getIsPraise() == 1 ? ApiUrls.cancelReplyPraise(reply.getUuid()) : ApiUrls.replyPraise(reply.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(13, bundle, new PraiseLoaderCallbacks(reply));
    }
    public String statusJson;
    public TextView topTitleView;
    public float touchX; // 笔记视频播放界面
    public NoteHeadInfo noteHeadInfo;
    public ScreenCastController scc;
    public long lastRefreshTime = 0L;
    public int castState = -1;

    /**
     * Returns the note's pending attachment, or null when it has none. For a voice (type 26) whose
     * local file exists and is not empty, the file size and the length in seconds are filled from
     * the file.
     */
    private Attachment buildTempAttachment(Note note) {
        Attachment att = null;
        String tempAttStr = note.getTempAttachment_str();
        if (!StringUtils.isEmpty(tempAttStr)) {
            att = note.getTempAttachment();
            if (att.getAttachmentType() == 26) {
                String path = att.getAtt_voice().getLocal_Path();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        att.getAtt_voice().setFileLength(file.length());
                        att.getAtt_voice().setVoiceLength(readVoiceLength(file));
                    }
                }
            }
        }
        return att;
    }

    /**
     * Shows a note from the local store. Its pending attachment is merged in, and the creator,
     * school and picture come from the current account. The notebook gives the opened state and
     * name, or 0 and the root name when it is missing. A fixed user auth is built. Replies stay
     * hidden.
     */
    private void applyNote(Note note) {
        reloadView.setVisibility(View.GONE);

        addAttachment(note.getAttachment(), note);

        NoteInfo info = NoteInfo.convertFromNote(note);
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        NoteBook noteBook = notebookStore.getNotebook(note.getNotebookCid());

        if (noteBook == null) {
            info.setOpenedState(0);
            info.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            info.setOpenedState(noteBook.getOpenedState());
            info.setNotebookName(noteBook.getName());
        }
        info.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        UserAuth auth = new UserAuth();
        OperationAuth operationAuth = new OperationAuth();
        operationAuth.setDelete(0);
        auth.setOperationAuth(operationAuth);
        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        auth.setReplyAuth(replyAuth);
        info.setUserAuth(auth);
        // Example: a count of 0 shows as 1, while 7 stays 7.
        if (readPersonCount == 0)
            readPersonCount = 1;

        info.setReadPersonCount(readPersonCount);
        noteInfo = info;
        // re-applies the editor data on the converted note
        noteInfo.setEditorData(noteInfo.getEditorData());

        loadReplies(true);
    }

    private void openAttachment(final Attachment attachment) {
        AttachmentOpener.open(getActivity(), attachment);
    }

    /**
     * Null until initAttachmentLoader has created the loader.
     */
    private UserFlower getUserFlower(int id) {
        AttachmentLoader attachmentLoader = this.attachmentLoader;
        if (attachmentLoader == null) {
            return null;
        }
        return attachmentLoader.getFlower("" + id);
    }

    /**
     * Only for a note with editor data: video (29) and voice (26) go to their upload managers
     * under the editor data id; other types are ignored.
     */
    @Override
    public void uploadAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            if (attachment.getAttachmentType() == 29) {
                VideoUploadManager.getInstance(activity).upload(attachment, noteInfo.getEditorData().getId(),
                        UploadConstants.SOURCE_NOTE);
            } else if (attachment.getAttachmentType() == 26) {
                VoiceUploadManager.getInstance(activity).upload(attachment, noteInfo.getEditorData().getId(),
                        UploadConstants.SOURCE_NOTE);
            }
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return shareHelper.getLiveStatus(attachment.getCid());
    }

    /**
     * Keeps the raw JSON for the tools dialog and shows its status text in the hint view. -1
     * leaves the note's edit status unchanged; empty or invalid JSON gives empty text.
     */
    @Override
    public void onStatusResult(String json) {
        statusJson = json;
        String status;
        if (!StringUtils.isEmpty(json)) {
            try {
                status = new JSONObject(json).optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                status = "";
            }
        } else {
            status = "";
        }
        updateStatus(-1, status);
    }

    /**
     * The visibility is applied to the reply sending view.
     */
    @Override
    public void setToolbarVisibility(int visibility) {
        replyLoadingView.setVisibility(visibility);
    }

    @Override
    public void onWebContentHeightChanged(int height) {
        LogUtil.log("ShowNoteFragmentNew", "onWebContentHeightChanged:" + height);
    }

    /**
     * Opens the dialer with the number filled in; it does not place the call. NEW_TASK lets the
     * activity start whatever the caller's task.
     */
    public void dialPhone(String number) {
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void replyTo(TopicReply reply) {
        replyTo(reply, -1);
    }

    /**
     * Asks the cast manager to cast or stop; the result goes to onScreenCastResult, while cancel
     * and error do nothing.
     */
    private void startScreenCast(final boolean fromUser) {
        ClassCastScreenManager.getInstance().requestScreenCast(getContext(), "", fromUser, castState, new CastCallback() {
            @Override
            public void onResult(int state) {
                onScreenCastResult(state, fromUser);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Only uploads of this note's editor data are reported; the file size comes from the video or,
     * failing that, the voice.
     */
    @Override
    public void onUploadWaiting(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = attachment.getAttachment().getCid();
            long totalSize = 0;
            if (attachment.getAttachment().getAtt_video() != null) {
                totalSize = attachment.getAttachment().getAtt_video().getFileLength();
            } else if (attachment.getAttachment().getAtt_voice() != null) {
                totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
            }
            if (editorHelper != null) {
                editorHelper.updateUploadProgress(cid, 0, 1, 2, totalSize);
            }
        }
    }

    @Override
    public void onUploadStart(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            long totalSize = 0;
            if (attachment.getAttachment().getAtt_video() != null) {
                totalSize = attachment.getAttachment().getAtt_video().getFileLength();
            } else if (attachment.getAttachment().getAtt_voice() != null) {
                totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
            }
            // A size of 0 becomes 1 so the page never gets a zero total; progress starts at 0.
            totalSize = totalSize == 0 ? 1 : totalSize;
            int progress = 0;
            onUploadProgress(attachment, (int) totalSize, progress);
        }
    }

    /**
     * Shows the more menu at the top right, 8 dp and 64 dp in. Only two items act: the reply item
     * asks to delete the note and edit opens the editor; the rest do nothing. The popup is kept in
     * popupWindow so scrolling can close it.
     */
    private void showMorePopup(final View view) {
        NoteMoreMenu menu = new NoteMoreMenu();
        menu.setOnItemClickListener(new NoteMoreMenu.OnItemClickListener() {
            @Override
            public void onReply() {
                confirmDeleteNote();
            }

            @Override
            public void onEdit() {
                editNote(-1, "");
            }

            @Override
            public void onShare() {
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onCollect() {
            }

            @Override
            public void onReport() {
            }

            @Override
            public void onForward() {
            }

            @Override
            public void onHistory() {
            }

            @Override
            public void sort() {
            }
        });
        popupWindow = menu.createPopup(activity);
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, ScreenUtils.dp2px(getActivity(), 8.0F),
                ScreenUtils.dp2px(getActivity(), 64.0F));
        PopupManager.getInstance().add(popupWindow);
    }

    /**
     * Does nothing once the web view is gone.
     */
    private void setWebViewClient(boolean refresh) {
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new NoteWebViewClient(this, refresh));
    }

    /**
     * Scrolls the list so a point of the page becomes visible. y is in page units and is scaled by
     * the web view's scale; the header's parent top tells how far the page has scrolled off. Only
     * a point outside the visible range scrolls it to the middle. Example: offset 1500, top -300,
     * height 800: scrollBy(0, 1500 - 300 - 400) = 800. Nothing happens when the list cannot scroll
     * down.
     */
    @Override
    public void scrollWebTo(final int y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (commentList == null || !commentList.canScrollVertically(2))
                    return;
                if (webView != null) {
                    int offset = (int) (y * webView.getScale());
                    View view = (View) header.getParent();
                    if (offset < -view.getTop() || offset > -view.getTop() + commentList.getHeight()) {
                        commentList.scrollBy(0, offset + view.getTop() - commentList.getHeight() / 2);
                    }
                }
            }
        });
    }

    /**
     * Plays a note video in the screen's video view once its cloud object is resolved; a missing
     * object does nothing, and videoListener hides the view when playback ends or fails.
     */
    private void playNoteVideo(Attachment attachment) {
        final AttNoteVideo noteVideo = attachment.getAtt_noteVideo();
        if (noteVideo == null) {
            return;
        }
        CloudObjectLoader loader = new CloudObjectLoader(getActivity());
        loader.setCallback(new CloudObjectLoader.Callback() {
            @Override
            public void onLoaded(String result, CloudObject object) {
                if (object == null) {
                    return;
                }
                object.setScreenshot(noteVideo.getCoverUrl());
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoListener(videoListener);
                videoView.play(getActivity(), object, noteVideo.getFileTitle());
            }

            @Override
            public void onError() {
            }
        });
        loader.load(getActivity(), noteVideo.getResid(), noteVideo.getObjectId());
    }

    /**
     * Appends the page's audio time marks to timeMarks; the list is not cleared first, so repeated
     * calls add to it. Bad JSON is ignored.
     */
    public void loadAudioTimes(String path) {
        if (editorHelper != null) {
            editorHelper.getAudioTimes(path, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            long audioTimeList[] = JsonSerializer.getInstance().fromJson(result, long[].class);
                            if (audioTimeList != null) {
                                if (audioTimeList.length > 0) {
                                    for (long l : audioTimeList) {
                                        timeMarks.add(l);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the note's notebook. For the owner, a known local notebook opens in the notebook
     * screen and an unknown one in the shared list; anyone else gets the shared list, titled with
     * the creator's name in brackets. An empty cid opens nothing for non-owners.
     */
    private void openNoteBook(String noteBookCid, final String noteBookName) {
        if (noteInfo != null
                && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            NoteBook noteBook = notebookStore.getNotebook(noteBookCid);
            if (noteBook == null && !StringUtils.isEmpty(noteBookCid)) {
                if (StringUtils.isEmpty(noteBookCid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                intent.putExtra("noteBookName", noteInfo != null ? noteBookName + "(" + noteInfo.getCreaterName() + ")" : noteBookName);
                startActivity(intent);
            } else {
                Bundle args = new Bundle();
                args.putParcelable("noteBook", noteBook);
                ActivityLauncher.start(activity, NoteBookFragment.class, args);
            }
        } else {
            if (StringUtils.isEmpty(noteBookCid)) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            intent.putExtra("noteBookName", noteInfo != null ? noteBookName + "(" + noteInfo.getCreaterName() + ")" : noteBookName);
            startActivity(intent);
        }
    }

    /**
     * Only uploads of this note's editor data apply. Full progress is reported, the local file
     * path is cleared from the attachment, and its JSON is saved into the page, with the video
     * element refreshed for a video.
     */
    @Override
    public void onUploadFinish(UploadAttachment attachment) {
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtils.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        long totalSize = 0;
        if (attachment.getAttachment().getAtt_video() != null) {
            totalSize = attachment.getAttachment().getAtt_video().getFileLength();
        } else if (attachment.getAttachment().getAtt_voice() != null) {
            totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
        }
        totalSize = totalSize == 0 ? 1 : totalSize;
        int totalProgress = (int) totalSize;

        onUploadProgress(attachment, totalProgress, totalProgress);

        Attachment att = attachment.getAttachment();
        if (att != null) {
            if (att.getAttachmentType() == 26) {
                if (att.getAtt_voice() != null) {
                    att.getAtt_voice().setLocal_Path(null);
                }
            } else if (att.getAttachmentType() == 29) {
                if (att.getAtt_video() != null) {
                    att.getAtt_video().setFile_path(null);
                }
            }

            String json = null;
            try {
                json = JsonSerializer.getInstance().toJson(att);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!StringUtils.isEmpty(json)) {
                if (editorHelper != null) {
                    editorHelper.saveAttachment(json, attachment.getAttachment().getCid());
                    if (attachment.getAttachment().getAttachmentType() == 29) {
                        editorHelper.refreshVideo(json, attachment.getAttachment().getCid());
                    }
                }
            }
        }
    }

    /**
     * Opens the reply editor panel over the screen. The panel gets the reply target, the reply
     * under edit, the note cid and title, image width 720 and the input type. The dimmed
     * background shows and the bottom bar hides. When a position is given the list scrolls there
     * after 300 ms, one row further when replies are not loading.
     */
    private void loadReplies(int inputType, final int position) {
        if (noteInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("parentReply", replyTarget);
        args.putParcelable("editReply", editingReply);
        args.putString("noteCid", noteInfo.getCid());
        args.putString("noteTitle", noteInfo.getNoteTitle(activity));
        args.putInt("resultImageWidth", 720);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        if (childFragment == null) {
            childFragment = NoteAdapter.newInstance(args);
        }
        // A theme with its own status bar color keeps that color while the panel is open.
        replyBackgroundView.setVisibility(View.VISIBLE);
        if (ThemeManager.getInstance().hasCustomStatusBar()) {
            StatusBarHelper.setStatusBar(activity.getWindow(), ThemeManager.getInstance().getStatusBarColor(), -1, true);
        } else {
            StatusBarHelper.setStatusBar(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        childFragment.setReplyListener(this);
        fragmentContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, childFragment).commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLoadingFinished()) {
                        commentList.smoothScrollToPosition(position + 1);
                    } else {
                        commentList.smoothScrollToPosition(position);
                    }
                }
            }, 300);
        }
    }

    /**
     * A time in the current year shows month, day, hour and minute; a time in any other year gets
     * the year in front. The default time zone applies.
     */
    private String formatTime(long timeMillis) {
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String onTheYear = new SimpleDateFormat("yyyy").format(new Date(timeMillis)).toString();
        if (currentYear.equals(onTheYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis)).toString();
        }
    }

    /**
     * Deletes a reply through loader 6; DeleteReplyLoaderCallback updates the list. Errors while
     * starting are only printed.
     */
    public void deleteReply(final TopicReply reply) {
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteReplyUrl(reply.getUuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new DeleteReplyLoaderCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses 65281, for which onActivityResult does nothing.
     */
    public void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, 65281);
    }

    /**
     * Every image gets the edit and option flags; replace is allowed only when the current user
     * created the note. An existing config is reused and changed.
     */
    private void configImagePreview(List<TopicImage> images) {
        if (images != null && !images.isEmpty()) {
            boolean isCreator = StringUtils.equals(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
            for (TopicImage image : images) {
                if (image != null) {
                    PreviewConfig config = image.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    if (isCreator) {
                        config.setReplace(1);
                    } else {
                        config.setReplace(0);
                    }
                    config.setShowOpt(1);
                    image.setConfig(config);
                }
            }
        }
    }

    /**
     * Reads the duration by preparing a MediaPlayer synchronously and turns milliseconds into
     * whole seconds: 65400 ms gives 65. An IO failure gives 0, and the player is released either
     * way.
     */
    private long readVoiceLength(File file) {
        MediaPlayer tempPlayer = new MediaPlayer();
        long length = 0;
        try {
            tempPlayer.setDataSource(file.getPath());
            tempPlayer.prepare();
            length = tempPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            tempPlayer.release();
        }
        return length;
    }

    /**
     * A pull closes the reply popup and reloads the note and replies.
     */
    @Override
    public void onRefreshLayoutRefresh(NoteDetailRefreshLayout refreshLayout) {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        refreshDetail();
    }

    /**
     * State 2 ends casting unless the user asked for it; any other state is stored here and in the
     * cast manager. Either way the cast button and PPT state refresh.
     */
    private void onScreenCastResult(int state, boolean fromUser) {
        if (state == 2) {
            if (!fromUser) {
                exitScreenCast();
            }
        } else {
            castState = state;
            ClassCastScreenManager.getInstance().setCastState(castState);
        }
        refreshScreenCastState();
    }

    @Override
    public void onImagesSelected(List<String> selectedImgs, int position) {
        previewImages(position, selectedImgs);
    }

    /**
     * Opens the older editor for a note; a missing note or edit status 2 opens nothing. Group and
     * sync modes pass the mode, and sync mode also the sync URL.
     */
    private void startNoteEdit(int pos, Note currentNote) {
        if (currentNote == null || (currentNote != null && currentNote.getEditStatus() == 2)) {
            return;
        }
        Intent intent = null;

        intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        intent.putExtra("noteId", currentNote.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("isPersonGroupDynamic", isGroupDynamic);

        if (pageMode == NoteConstants.MODE_GROUP) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
        }
        if (pageMode == NoteConstants.MODE_SYNC) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);

        // Both note editor launch paths use REQUEST_MORE; teach and lesson plans use REQUEST_EDIT.
        startActivityForResult(intent, REQUEST_MORE);
    }

    // 打开编辑页面：教案、课程计划或普通笔记
    private void editNote(int position, String content) {
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        if (entryMode == NoteConstants.MODE_READ_ONLY) {
            return;
        }
        LogUtil.log("editNote",
                "location===============Y=" + webView.getLastDownY() + "----X" + webView.getLastDownX() + "--ScrollX="
                + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY="
                + recyclerView.getScrollY() + "---" + recyclerView.getY());
        if (teachPlanData != null) {
            if (webView != null && webView.isBusy()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("isPersonGroupDynamic", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("role", role);
            intent.putExtra("classId", classId);
            intent.putExtra("editorName", editorName);
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(NoteConstants.EXTRA_MODE, NoteConstants.MODE_TEACH_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            TeachPlan plan = teachPlanData.getPlan();
            // The plan content travels through TempDataCache under "note", keyed by planNoteId;
            // without that id the editor gets no content.
            if (!StringUtils.isBlank(planNoteId) && plan != null) {
                Note note = new Note();
                note.setTitle(plan.getTitle());
                note.setCid(planNoteId);
                EditorData data = new EditorData();
                data.setId(planNoteId);
                data.setContent(plan.getContent());
                data.setTitle(plan.getTitle());
                note.setEditorData(data);
                note.setIsRtf(1);
                TempDataCache.getInstance().put("note", note);
            }
            startActivityForResult(intent, REQUEST_EDIT);
            focusPosition = null;
            return;
        }
        if (lessonPlan != null) {
            if (webView != null && webView.isBusy()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("isPersonGroupDynamic", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("role", role);
            intent.putExtra("classId", classId);
            intent.putExtra("classtime", listTools);
            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(NoteConstants.EXTRA_MODE, NoteConstants.MODE_LESSON_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            if (!StringUtils.isBlank(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                Note note = new Note();
                note.setTitle(lessonPlan.getName());
                // Each edit of a lesson plan gets a new random cid.
                note.setCid(UUID.randomUUID().toString());
                EditorData data = new EditorData();
                data.setId(note.getCid());
                data.setContent(lessonPlan.getTeachPlanContent());
                data.setTitle(lessonPlan.getName());
                note.setEditorData(data);
                note.setIsRtf(1);
                TempDataCache.getInstance().put("note", note);
            }
            startActivityForResult(intent, REQUEST_EDIT);
            focusPosition = null;
            return;
        }
        if (useNewEditor) {
            // Taps within 500 ms of lastLoadedTime are ignored.
            if (System.currentTimeMillis() - lastLoadedTime < 500L) {
                return;
            }
            if (webView != null && webView.isBusy()) {
                return;
            }
            openNoteEditor(position, noteInfo);
        } else {
            startNoteEdit(position, noteInfo);
        }
        // focusPosition is cleared after each launch, so it applies to one
        // edit only.
        focusPosition = null;
    }

    private void openFriendValidation(String uid, boolean isVerify) {
        ValidateFriendActivity.startForResult(activity, 65446, uid, isVerify);
    }

    public int entryMode;
    public boolean loadedOnce;
    public List<Parcelable> listItems;
    public TextView hintView;
    public View headInfoView;
    public DetailPresenter presenter;
    public String planNoteId;
    public boolean isLoadingMore = false;
    public boolean useNewEditor = false;
    public long lastLoadedTime = 0L;

    /**
     * Stores the position and rebuilds the reply rows.
     */
    public PositionListener positionListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position) {
            setCurrentPosition(NoteDetailFragment.this, position);
            refreshList(NoteDetailFragment.this);
        }
    };

    /**
     * Set by refreshContent when an attachment carries a note video; the editor then opens in its
     * video form.
     */
    public boolean isVideoNote;

    /**
     * 打开编辑页面
     *
     * @param position
     * @param currentNote
     */
    private void openNoteEditor(int position, Note currentNote) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (isVideoNote) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", position);
        // The note travels through TempDataCache under "note" rather than inside the intent.
        TempDataCache.getInstance().put("note", currentNote);
        intent.putExtra("isCooperateNote", currentNote.getCategory() == 1);
        if (noteInfo.getCategory() == 1) {
            // 修改协同笔记移动笔记到文件夹
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }
        intent.putExtra("videoAttachment", videoAttachment);
        intent.putExtra("focusPosition", focusPosition);
        // 启用新编辑页面
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isPersonGroupDynamic", isGroupDynamic);

        if (pageMode == NoteConstants.MODE_GROUP) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
        }
        if (pageMode == NoteConstants.MODE_SYNC) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, REQUEST_MORE);
    }

    /**
     * Returns the index in items of the first reply row, nested ones included, whose id equals
     * replyId, or -1 when there is none.
     */
    private int findReplyPosition(List<Parcelable> items) {
        int selectPos = -1;
        for (int i = 0; i < items.size(); ++i) {
            Parcelable e = items.get(i);
            if (e instanceof TopicReply) {
                int pos = ((TopicReply)e).getId();
                if (pos == replyId) {
                    selectPos = i;
                    break;
                }
            }
        }
        return selectPos;
    }

    private void updateNotebookName(String notebookId, String uid, String puid) {
        // The title is only replaced when the note belongs to the logged-in user by uid or puid
        // and notebookName is non-blank. An unknown notebook leaves the title as it is.
        boolean mine = TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())
                || TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid());
        if (!mine || StringUtils.isBlank(notebookName)) {
            return;
        }
        NoteBook notebook = NotebookRepository.getInstance(activity).getNotebook(notebookId);
        if (notebook != null) {
            titleView.setText(notebook.getName());
        }
    }

    /**
     * Moves the note's pending attachment into its list, creating the list when missing, clears
     * the pending fields and saves the note when the current user owns it. Without a pending
     * attachment nothing changes.
     */
    private void addAttachment(ArrayList<Attachment> attachmentList, Note curNote) {
        Attachment att = buildTempAttachment(curNote);
        if (att != null) {
            if (attachmentList == null) {
                attachmentList = new ArrayList<Attachment>();
            }
            attachmentList.add(att);
            curNote.setTempAttachment_str(null);
            curNote.setTempAttachment(null);
            curNote.setAttachment(attachmentList);
            if (StringUtils.equals(curNote.getUserId(),
                    AccountManager.getInstance().getAccount().getUid())) {
                noteStore.saveNote(curNote);
            }
        }
    }

    /**
     * Puts locally edited images back into the page, last to first. Each image with a local path
     * gets a new random code, is stored, and is sent with its size; a rotation of 90 or 270 swaps
     * width and height, so 4000 x 3000 becomes 3000 x 4000.
     */
    private void replaceLocalImages(List<TopicImage> imgs) {
        if (imgs != null && !imgs.isEmpty()) {
            for (int i = imgs.size() - 1;i >= 0;i--) {
                TopicImage img = imgs.get(i);
                String localPath = img.getLocalPath();
                if (!StringUtils.isEmpty(localPath)) {
                    if (editorHelper != null) {
                        String cid = UUID.randomUUID().toString();
                        NoteImage tempImg = new NoteImage();
                        tempImg.setCode(cid);
                        tempImg.setLocalPath(localPath);
                        NoteImageStore.getInstance(getContext()).save(tempImg);
                        Uri localUri = Uri.fromFile(new File(localPath));
                        int[] is = ImageUtils.getImageSize(localPath);
                        int orientation = ImageUtils.getRotation(localPath);
                        int oriWidth = is[0];
                        int oriHeight = is[1];
                        int realWidth = -1;
                        int realHeight = -1;
                        if (orientation != 90 && orientation != 270) {
                            realWidth = oriWidth;
                            realHeight = oriHeight;
                        } else {
                            realWidth = oriHeight;
                            realHeight = oriWidth;
                        }
                        tempImg.setWidth(realWidth);
                        tempImg.setHeight(realHeight);
                        tempImg.setPosition(img.getPosition());
                        editorHelper
                                .replaceImage(localUri.toString(), tempImg.getCode(), img.getPosition(),
                                        realWidth,
                                        realHeight);
                    }
                    LogUtil.log("HtmlEditor", "已替换的图片：" + img.getPosition() + "，" + localPath);
                }
            }
            // Content is read back once, after every replacement has been sent, when there is an
            // editor helper to read it from.
            if (editorHelper == null) {
                return;
            }
            // The content comes back as parameters, the fifth used for the note content and the
            // second for the editor content; the note is saved with edit status 1, and a changed
            // event is posted on the handler.
            editorHelper.getContent(new ContentCallback() {

                @Override
                public void onSuccess(final String... params) {
                    if (params != null) {
                        NoteInfo note = getNoteInfo(NoteDetailFragment.this);
                        note.setContent(params[4]);
                        getNoteInfo(NoteDetailFragment.this).getEditorData()
                                .setNoteContent(params[4]);
                        getNoteInfo(NoteDetailFragment.this).getEditorData()
                                .setContent(params[1]);
                        getNoteInfo(NoteDetailFragment.this).setEditStatus(1);
                        getNoteStore(NoteDetailFragment.this).saveNote(getNoteInfo(NoteDetailFragment.this));

                        final NoteInfo changedNote = NoteInfo.convertFromNote(getNoteInfo(NoteDetailFragment.this));
                        ContentItems ci = new ContentItems(hostActivityOf(NoteDetailFragment.this));
                        ci.setContentText(changedNote.getContent());
                        changedNote.setContent(ci.getTxtContentText());
                        changedNote.setImgs(ci.getNoteImages());
                        getHandler(NoteDetailFragment.this).post(new Runnable() {

                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NoteChangedEvent(changedNote, false));

                            }
                        });
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                }

                @Override
                public boolean keepCallback() {
                    return true;
                }
            });
        }
    }

    /**
     * Builds the share resource: at most five thumbnail URLs, a fallback title when the note has
     * none, and the note as JSON content. A null note gives null.
     */
    private Resource toResource(NoteInfo info) {
        if (info != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(info.getCreaterId());
            resNote.setCreaterName(info.getCreaterName());
            resNote.setCid(info.getCid());
            List<NoteImage> imgs = info.getImgs();
            List<String> imgList = new ArrayList<String>();
            if (imgs != null) {
                for (NoteImage img : imgs) {
                    imgList.add(img.getLitimg());
                }
            }
            if (imgList.size() > 5) {
                resNote.setImgs(imgList.subList(0, 5));
            } else {
                resNote.setImgs(imgList);
            }
            String title = info.getNoteTitle(activity);
            resNote.setTitle(StringUtils.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(info.getShareUrl());

            Resource resource = new Resource(info.getCid(), StringUtils.isEmpty(title) ? "未命名笔记" : title);
            resource.setKey(info.getCid());
            resource.setCataid("100000021");

            String content = "";
            try {
                content = JsonSerializer.getInstance().toJson(resNote);
            } catch (Exception ex) {
            }
            resource.setContent(content);

            return resource;
        }
        return null;
    }

    public int position;

    /**
     * Choosing a reply target ends any reply edit in progress and drops the drafted HTML. The
     * reply editor then opens, in input type 0, at the given list position.
     */
    private void setReplyTarget(TopicReply reviewTo, int selection) {
        replyTarget = reviewTo;
        replyInputView.setHint("回复 " + reviewTo.getCreater_name());
        if (isEditingReply) {
            setReplyEditing(false);
            contentHtml = null;
            editingReply = null;
        }
        contentHtml = null;
        openReplyEditorAt(selection);
    }

    /**
     * Opens the reply editor in input type 0 at the given position.
     */
    private void openReplyEditorAt(int reviewId) {
        loadReplies(0, reviewId);
    }

    public boolean isEditingReply;

    /**
     * Passes a live status to the page as JSON; nothing happens when serialization fails or there
     * is no editor helper.
     */
    @Override
    public void onLiveStatus(String code, LiveStatus liveStatus) {
        if (editorHelper != null) {
            String liveStr = "";
            try {
                liveStr = JsonSerializer.getInstance().toJson(liveStatus);
            } catch (Exception ex) {
            }
            if (!StringUtils.isBlank(liveStr)) {
                editorHelper.updateLiveStatus(code, liveStr);
            }
        }
    }

    /**
     * A new upload of this note's editor data is reported to the page along with its size.
     */
    @Override
    public void onUploadAttachment(UploadAttachment attachmentData) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            Attachment att = null;
            if (StringUtils.equals(attachmentData.getId(), noteInfo.getEditorData().getId())) {
                att = attachmentData.getAttachment();
                String attCode = att.getCid();
                long len = 0;
                if (att.getAtt_video() != null) {
                    len = att.getAtt_video().getFileLength();
                } else if (att.getAtt_voice() != null) {
                    len = att.getAtt_voice().getFileLength();
                }
                if (editorHelper != null) {
                    editorHelper.updateUploadProgress(attCode, 0, 1, 0, len);
                }
            }
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment attachmentData, int totalSize, int transferredSize) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            Attachment att = null;
            if (StringUtils.equals(attachmentData.getId(), noteInfo.getEditorData().getId())) {
                att = attachmentData.getAttachment();
                reportProgress(att.getCid(), totalSize, transferredSize);
            }
        }
    }

    /**
     * The transferred size is passed a second time as the last argument.
     */
    private void reportProgress(String code, int totalSize, int transferredSize) {
        if (editorHelper != null) {
            editorHelper.updateUploadProgress(code, totalSize, transferredSize, 1, transferredSize);
        }
    }

    public ArrayList<Long> noteIdList = new ArrayList<>();//笔记id列表

    /**
     * Runs when the reply panel closes: the panel is removed, the status bar restored and the
     * bottom bar shown again. The bundle then decides how the written reply is merged.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {

        if (childFragment != null) {
            getChildFragmentManager().beginTransaction().remove(childFragment)
                    .commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);

        childFragment = null;
        replyBackgroundView.setVisibility(View.GONE);
        if (ThemeManager.getInstance().hasCustomStatusBar()) {
            StatusBarHelper.setStatusBar(activity.getWindow(), ThemeManager.getInstance().getStatusBarColor(), -1, true);
        } else {
            StatusBarHelper.setStatusBar(activity.getWindow(), -1, true);
        }
        bottomBar.setVisibility(View.VISIBLE);

        // A null bundle resets the reply box. Otherwise the bundle must carry the reply just
        // written under "reply". When noteInfo is null or no reply was saved, the method returns
        // early, so initAttachmentLoader, the refresh event and updateReplyHint are all skipped.
        if (savedInstanceState == null) {
            replyInputView.setHint(getString(R.string.reply_note_hint));
            editingReply = null;
            replyTarget = null;
        } else {
            if (noteInfo == null) {
                return;
            }
            TopicReply replyBack = savedInstanceState.getParcelable("reply");

            if (replyBack == null) {
                replyTarget = null;
                return;
            }
            // A reply under edit takes the returned fields, and its attachments only when some
            // came back.
            if (editingReply != null) {
                editingReply.setContent(replyBack.getContent());
                editingReply.setImg_data(replyBack.getImg_data());
                editingReply.setUpdateText(replyBack.getUpdateText());
                editingReply.setAtTo(replyBack.getAtTo());
                if (replyBack.getAttachment() != null && replyBack.getAttachment().size() > 0) {
                    editingReply.setAttachment(replyBack.getAttachment());//编辑回复时保存图片
                }
                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                }
                replyInputView.setHint(getString(R.string.reply_note_hint));
                editingReply = null;
                replyTarget = null;
            } else {
                if (replyTarget != null) {
                    TopicReply reviewTo = null;
                    TopicReply matched = null;
                    // Finds the top-level reply that is the target or holds it; when the target is
                    // no longer held, the reply is added nowhere.
                    for (TopicReply review : replies) {
                        List<TopicReply> secondReviews = review.getSecond_data();
                        TopicReply r = null;

                        if (review.getId() == replyTarget.getId()) {
                            r = review;
                        } else if (secondReviews != null) {
                            for (TopicReply two : secondReviews) {
                                if (two.getId() == replyTarget.getId()) {
                                    r = two;
                                    break;
                                }
                            }
                        }

                        if (r != null && r.getId() == replyTarget.getId()) {
                            reviewTo = review;
                            matched = r;
                            break;
                        }
                    }
                    if (reviewTo != null) {

                        if (!matched.equals(reviewTo)) {
                            TopicReply replyTo = new TopicReply();
                            replyTo.setReplyToUid(replyTarget.getCreater_id());
                            replyTo.setReplyToPuid(replyTarget.getCreaterPuid());
                            replyTo.setReplyToName(replyTarget.getCreater_name());
                            replyBack.setReplyTo(replyTo);
                        }
                        List<TopicReply> secondReviews = reviewTo.getSecond_data();
                        if (secondReviews == null) {
                            secondReviews = new ArrayList<TopicReply>();
                            reviewTo.setSecond_data(secondReviews);
                        }
                        secondReviews.add(replyBack);
                    }
                } else {
                    // A new top-level reply gets parent id -1 and goes to the end for orders 0 and
                    // to the start otherwise.
                    replyBack.setParent_id(-1);
                    if (replyOrder.getOrders() == 0) {
                        replies.add(replyBack);
                    } else {
                        replies.add(0, replyBack);
                    }
                }

                // Only top-level replies raise addedReplyCount and the note's reply count; nested replies
                // leave both unchanged. This check must run before replyTarget is cleared below.
                if (replyTarget == null) {
                    addedReplyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                buildHeader(false);
                replyTarget = null;
                replyInputView.setHint(getString(R.string.reply_note_hint));

                // Footer and sort controls are only reworked once currentReplyPage has reached
                // replyPageCount.
                if (currentReplyPage >= replyPageCount) {
                    if (replies.size() == 0) {
                        replyAdapter.setSortVisible(false);
                        if (noteInfo.getPraise_users() == null
                                || noteInfo.getPraise_users().isEmpty()) {
                            replyAdapter.setPraiseVisibility(View.GONE);
                        }
                        loadMoreFooter.setFooterText("");
                        loadMoreFooter.setLoading(false);
                        replyAdapter.setFooterVisible(false);
                    } else {
                        loadMoreFooter.setFooterText(getString(
                                R.string.topiclist_code_thatall));
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (getRecyclerView(NoteDetailFragment.this)
                                        .canScrollVertically(1) || getRecyclerView(
                                        NoteDetailFragment.this)
                                        .canScrollVertically(-1)) {
                                    getLoadMoreFooter(NoteDetailFragment.this).setLoading(false);
                                    replyAdapterOf(NoteDetailFragment.this).setFooterVisible(false);
                                } else {
                                    replyAdapterOf(NoteDetailFragment.this).setFooterVisible(true);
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
            }
            initAttachmentLoader();
            EventBus.getDefault().post(new NoteChangedEvent(noteInfo, true));
        }
        updateReplyHint();
    }

    public long lastClickTime = 0L;
    public boolean linkedToCourse = false;
    public boolean legacyNote = true;

    /**
     * Stores the keyboard value in scrollOffset and rebuilds the reply rows.
     */
    public KeyboardListener keyboardListener = new KeyboardListener() {
        @Override
        public void onKeyboardChanged(int visibility) {
            updateScrollOffset(NoteDetailFragment.this, visibility);
            refreshPagination(NoteDetailFragment.this);
        }
    };

    /**
     * Only in course mode for a non-legacy note linked to a course: the action runs and the teach
     * plan dialog shows.
     */
    public void runPendingAction(PendingAction pendingAction) {
        if (pageMode == PageMode.COURSE && !legacyNote && linkedToCourse) {
            pendingAction.run();
            showTeachPlanDialog();
        }
    }

    @Override
    public void onCloseHook() {
    }

    @Override
    public void onRetryHook() {
    }

    @Override
    public void onResumeHook() {
    }

    @Override
    public void onDetachHook() {
    }

    @Override
    public void saveContent(final String content, final String cid) {
        // The save is abandoned if the activity is destroyed or the fragment is not resumed.
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        // A teach plan saved from the page has changed: leaving now asks first.
        if (teachPlanData != null) {
            teachPlanChanged = true;
            canLeave = false;
        }
        // The file is written off the main thread; the store update runs afterwards and is skipped
        // once the web view has been destroyed.
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                FileUtils.writeFile(content);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getNoteStore(NoteDetailFragment.this) != null && getWebView(NoteDetailFragment.this) != null) {
                    getNoteStore(NoteDetailFragment.this).updateContent(cid);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void scrollWebView(int x, int y) {
        webView.scrollContentTo(x, y);
    }

    /**
     * Chooses one source in priority order: teachPlanData, then lessonPlan, then noteInfo's editor
     * data. If all three are absent, nothing is loaded and refreshView is not called. If
     * editorHelper is null, the title and head JSON are built but nothing is loaded and the
     * view is not refreshed.
     */
    private void loadLessonPlan(final boolean firstTime, final ValueCallback<String> callback) {
        String headInfoJson;
        String title;

        if (teachPlanData != null) {
            TeachPlan plan = teachPlanData.getPlan();
            title = plan.getTitle();
            if (!StringUtils.isEmpty(title)) {
                // Example: the title "Unit 1\nKing's" becomes "Unit 1<br>King&apos;s". An empty or
                // null title is left as it is and never set on the helper.
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            headInfoJson = buildNoteHeadJson();
            if (editorHelper != null) {
                evaluateContent(plan.getContent(), firstTime, callback);

                if (!StringUtils.isEmpty(headInfoJson)) {
                    editorHelper.setHeadInfo(headInfoJson);
                }
                if (!StringUtils.isEmpty(title)) {
                    editorHelper.setTitle(title);
                }
            }
        } else if (lessonPlan != null) {
            title = lessonPlan.getName();
            if (!StringUtils.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            headInfoJson = buildNoteHeadJson();
            if (editorHelper != null) {
                evaluateContent(lessonPlan.getTeachPlanContent(), firstTime, callback);

                if (!StringUtils.isEmpty(headInfoJson)) {
                    editorHelper.setHeadInfo(headInfoJson);
                }
                if (!StringUtils.isEmpty(title)) {
                    editorHelper.setTitle(title);
                }
            }
        } else if (noteInfo != null && noteInfo.getEditorData() != null) {
            title = noteInfo.getEditorData().getTitle();
            if (!StringUtils.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            headInfoJson = buildNoteHeadJson();
            if (editorHelper != null) {
                evaluateContent(noteInfo.getEditorData().getContent(), firstTime, callback);

                if (!StringUtils.isEmpty(headInfoJson)) {
                    editorHelper.setHeadInfo(headInfoJson);
                }
                if (!StringUtils.isEmpty(title)) {
                    editorHelper.setTitle(title);
                }
            }
        }
    }

    /**
     * Loads content into the page as note JSON, with HTML escaping off so tags stay as written.
     * Line breaks, escaped or real, become spaces, &quot; gets a backslash, ' becomes &apos; and
     * U+2028 a space. Example: a, a line break, then b's becomes "a b&apos;s" in the content
     * value. Empty content skips the page and calls refreshView directly.
     */
    private void evaluateContent(String teachPlanContent, boolean firstTime, ValueCallback<String> callback) {
        if (!StringUtils.isEmpty(teachPlanContent)) {
            Note note = new Note();
            note.setContent(teachPlanContent);
            teachPlanContent = new GsonBuilder().disableHtmlEscaping().create().toJson(note);
            if (!StringUtils.isEmpty(teachPlanContent)) {
                // flatten line breaks and escape quotes before handing the JSON to the page
                teachPlanContent = teachPlanContent.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;").replaceAll("\\u2028", " ");
                this.editorHelper.loadContent(teachPlanContent, callback);
            } else {
                refreshView(firstTime);
            }
        } else {
            refreshView(firstTime);
        }
    }

    /**
     * 打开单张图片
     */
    public void previewNoteImage(int selectIndex, NoteImage noteImage) {
        if (this.noteInfo == null) {
            return;
        }
        // The image list comes from parsing the note content again.
        ContentItems items = new ContentItems(activity);
        items.setContentText(this.noteInfo);
        List<NoteImage> noteImages = items.getNoteImages();
        ArrayList<TopicImage> images = new ArrayList<>();

        String clLocalPath = noteImage.getLocalPath();
        String ciLocalPath;
        String clImgUrl;
        String ciImgUrl;

        int position = 0;
        for (int i = 0; i < noteImages.size(); i++) {
            NoteImage ci = noteImages.get(i);
            ci.setPosition(i);
            ciLocalPath = ci.getLocalPath();
            if (!TextUtils.isEmpty(clLocalPath)) {
                if (!TextUtils.isEmpty(ciLocalPath)) {
                    if (clLocalPath.equals(ciLocalPath)) {
                        position = i;
                    }
                }
            } else {
                clImgUrl = noteImage.getImgUrl();
                ciImgUrl = ci.getImgUrl();
                if (!TextUtils.isEmpty(clImgUrl) && !TextUtils.isEmpty(ciImgUrl)) {
                    if (clImgUrl.equals(ciImgUrl)) {
                        position = i;
                    }
                }
            }

            TopicImage image = new TopicImage();
            image.setImgUrl(ci.getImgUrl());

            File file = null;
            if (!TextUtils.isEmpty(ciLocalPath)) {
                file = new File(ciLocalPath);
            }
            if (file != null && file.exists()) {
                image.setLocalPath(ciLocalPath);
            } else {
                image.setLocalPath(null);
            }
            image.setUploadOriginal(ci.isUploadOriginal());
            image.setCode(ci.getCode());

            image.setPosition(i);
            images.add(image);
        }

        if (selectIndex >= 0) {
            position = selectIndex;
        }

        configImagePreview(images);
        TopicImageViewerActivity.start(getContext(), images, position, true);
    }

    private void openGroupReport(String type, long sourceId, String sourceIdstr) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdstr);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Subscribe
    public void openLive(LiveEvent liveEvent) {
    }

    /**
     * Releases each top-level reply's attachments; nested replies are not visited.
     */
    private void releaseAttachments(List<TopicReply> replies) {
        if (replies == null) {
            return;
        }
        for (TopicReply reply : replies) {
            attachmentManager.release(reply.getAttachment());
        }
    }

    /**
     * Opens the exported file through the cloud-disk service found by ARouter; nothing happens
     * after the activity is destroyed.
     */
    private void openCloudDiskFile(CloudDiskFile1 cloudDiskFile1) {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        CloudParams cloudParams = new CloudParams();
        cloudParams.setCloudDiskFile(cloudDiskFile1);
        ICloudDiskService cloudDiskService = ARouter.getInstance().navigation(ICloudDiskService.class);
        cloudDiskService.openFile(activity, cloudParams);
    }

    @Override
    public void onStateChanged(boolean hidden) {
    }

    public void updateVisibility(boolean visibleToUser) {
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    private void showReply(final TopicReply reply, TopicReply target) {
        showReplyAt(reply, target, -1);
    }

    /**
     * Marks a reply edit and opens the editor in input type 1 when the reply has images, 0
     * otherwise.
     */
    private void showReplyAt(final TopicReply reply, TopicReply target, final int index) {
        setReplyEditing(true);
        editingReply = reply;
        replyTarget = target;
        List<TopicImage> images = reply.getImg_data();
        if (images != null && images.size() > 0) {
            loadReplies(1, index);
        } else {
            loadReplies(0, index);
        }
    }

    /**
     * Handles the page's buttons by name; unknown names do nothing.
     */
    @Override
    public void onButtonClick(String buttonName, String source) {
        switch (buttonName) {
            case "BUTTON_EXPORT":
                if (noteInfo == null) {
                    return;
                }
                exportToCloudDisk();
                break;

            case "BUTTON_EDIT":
                // The raw source is kept as focusPosition even when it is not valid JSON. In that case,
                // or when source is empty, status is "" and editNote still runs.
                focusPosition = source;
                String status = "";
                if (!StringUtils.isEmpty(source)) {
                    try {
                        status = new JSONObject(source).optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "";
                    }
                }
                editNote(-1, status);
                break;

            case "BUTTON_DELETE":
                // Read-only roles cannot delete; the dialog is posted to the handler.
                if (role == PageMode.READ_ONLY) {
                    return;
                }
                handler.post(() -> new CustomerDialog(getActivity())
                        .setMessage(R.string.note_deletenoteinfo)
                        .setNegativeButton(R.string.comment_cancle, null)
                        .setPositiveButton(R.string.common_delete, new DeleteNoteClickListener(this))
                        .show());
                break;

            // Opens the read list with the note cid and its read count.
            case "BUTTON_READ_COUNT":
                if (noteInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                ActivityLauncher.start(activity, ReadCountFragment.class, bundle);
                break;

            case "BUTTON_USER":
                resetInput();
                // For a teaching plan the user is opened by puid only. Otherwise, once the note has
                // loaded, the note creator's id and puid are both used.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openLoginInfo(null, teachPlanData.getPlan().getPuid());
                } else if (noteInfo != null) {
                    openLoginInfo(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
                }
                break;
        }
    }

    public void resetInput() {
    }

    @Override
    public void onMessageAction(String content) {
    }

    @Override
    public void onCodeAction(int code) {
    }

    @Override
    public void onPathAction(String filePath) {
    }

    @Override
    public void onAttachmentClick(final Attachment attachment, final int pageOffsetY) {
        // Clicks less than 500 ms after lastClickTime (the last click let through, or the list's
        // last move) are dropped. Clicks are also ignored while the layout is refreshing.
        long clickTimeSpan = System.currentTimeMillis() - lastClickTime;
        if (clickTimeSpan < 500L) {
            return;
        }
        if (this.refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: offset 200 at scale 1.5 gives 300; with the web view at y 120 that is
                // 420, and minus 40 dp (120 px on a 3x screen) gives 300. Negative values become
                // 0.
                int y = (int) (getWebView(NoteDetailFragment.this).getScale() * pageOffsetY);
                int[] webViewLocation = new int[2];
                getWebView(NoteDetailFragment.this).getLocationOnScreen(webViewLocation);
                y += webViewLocation[1];
                y -= ScreenUtils.dp2px(hostActivityOf(NoteDetailFragment.this), 40.0F);
                if (y < 0) {
                    y = 0;
                }

                // A live status known to the share helper is attached to a chat-course attachment
                // before it opens.
                LiveStatus liveStatus = getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        attChatCourse.setLiveStatus(liveStatus);
                    }
                }

                NoteDetailFragment fragment = NoteDetailFragment.this;
                // ContentHelper picks the attachment at that screen height, and handleAttachment
                // plays or opens it.
                handleAttachment(fragment, ContentHelper.locateAttachment(getWebView(fragment), attachment, y, hostActivityOf(NoteDetailFragment.this)));
            }
        });
    }

    /**
     * Seeks the video to the given seconds.
     */
    @Override
    public void loadPptActiveData(int totalTime, String resId) {
        videoView.seekTo(totalTime * 1000);
    }

    /**
     * Builds viewer images from page sources and opens the viewer for REQUEST_MORE_REPLY, so
     * edited images come back to replaceLocalImages.
     */
    public void previewImages(final int clickIndex, List<String> images) {
        if (images == null) {
            return;
        }
        List<TopicImage> imageList = new ArrayList<>();
        for (int i = 0; i < images.size(); ++i) {
            String imgSrc = images.get(i);

            TopicImage noteImage;

            if (imgSrc.startsWith("http")) {
                noteImage = null;
                if (imgSrc.contains("media-host.example")) {
                    // swap the size segment of the URL for the original image
                    imgSrc = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(imgSrc).replaceFirst("origin");
                    noteImage = NoteImageStore.getInstance(getActivity()).findByUrl(imgSrc);
                }
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setImgUrl(imgSrc);
                }
            } else {
                if (imgSrc.startsWith("file://")) {
                    imgSrc = imgSrc.replaceFirst("file://", "");
                }
                noteImage = NoteImageStore.getInstance(getActivity()).findByLocalPath(imgSrc);
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    if (imgSrc.startsWith("/")) {
                        noteImage.setLocalPath(imgSrc);
                    } else {
                        noteImage.setImgUrl(imgSrc);
                    }
                }
            }

            TopicImage image = new TopicImage();
            image.setImgUrl(noteImage.getImgUrl());
            String localPath = noteImage.getLocalPath();

            File file = null;
            if (!TextUtils.isEmpty(localPath)) {
                file = new File(localPath);
            }
            if (file != null && file.exists()) {
                image.setLocalPath(localPath);
            } else {
                image.setLocalPath(null);
            }

            image.setUploadOriginal(noteImage.isUploadOriginal());
            image.setCode(noteImage.getCode());
            image.setPosition(i);
            imageList.add(image);
        }
        configImagePreview(imageList);
        TopicImageViewerActivity.startForResult(this, imageList, clickIndex, true, REQUEST_MORE_REPLY);
    }

    @Override
    public void onUrlAction(String url) {
    }

    @Override
    public boolean canRefreshNow(NoteDetailRefreshLayout layout) {
        return false;
    }

    @Override
    public void onRangeAction(int pageSize, int percent) {
    }

    @Override
    public void onListAction(List<String> images, int clickIndex) {
    }

    @Override
    public void onTitleAction(String title) {
    }

    @Override
    public void onTripleAction(String title, String timeText, String openText) {
    }

    @Override
    public void onAttachmentAction(Attachment attachment, String linkUrl) {
    }

    @Override
    public void onFlagAction(boolean flag) {
    }

    public void onToggleAction(String action, boolean show) {
    }

    @Override
    public void onReplyAction(TopicReply reply) {
        showReply(reply, null);
    }

    /**
     * One listener for the screen's buttons; views are matched by id or by identity.
     */
    public final class ClickHandler implements View.OnClickListener {

        public ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.btnLeft) {
                hostActivityOf(NoteDetailFragment.this).onBackPressed();
            } else if (viewId == R.id.viewReload) {
                getContentReloadView(NoteDetailFragment.this).setVisibility(View.GONE);
                reloadData(NoteDetailFragment.this);
            } else if (viewId == R.id.btnPraise || v == getPraiseButton(NoteDetailFragment.this)) {
                callTogglePraise(NoteDetailFragment.this);
            } else if (viewId == R.id.rlTakePhoto) {
                callTakePhotoForReply(NoteDetailFragment.this);
            } else if (v == getShareButton(NoteDetailFragment.this)) {
                callShowNoteShareDialog(NoteDetailFragment.this);
            } else if (v == getReplyInput(NoteDetailFragment.this)) {
                openReplyEditor(NoteDetailFragment.this, -1);
            } else if (viewId == R.id.btnSelectImage) {
                showReplyEditorAt(NoteDetailFragment.this, 1, -1);
            } else if (viewId == R.id.rlLoadAll) {
                reloadFromStart(NoteDetailFragment.this);
            } else if (v == tipViewOf(NoteDetailFragment.this)) {
                // Read-only, preview, course and shared roles cannot open the notebook from the
                // title.
                if (roleOf(NoteDetailFragment.this) == PageMode.READ_ONLY
                        || roleOf(NoteDetailFragment.this) == PageMode.PREVIEW
                        || roleOf(NoteDetailFragment.this) == PageMode.COURSE
                        || roleOf(NoteDetailFragment.this) == PageMode.SHARED) {
                    return;
                }

                NoteDetailFragment fragment = NoteDetailFragment.this;
                callOpenNoteBook(fragment, notebookCidOf(fragment), notebookNameOf(NoteDetailFragment.this));
            } else if (v == getSmiliesButton(NoteDetailFragment.this)) {
                showReplyEditorAt(NoteDetailFragment.this, 3, -1);
            } else if (viewId == R.id.mission_control) {
                // listMode 1 refreshes the title; any other value hides the mission control view.
                if (getSelectedIndex(NoteDetailFragment.this) == 1) {
                    triggerTitleRefresh(NoteDetailFragment.this);
                } else {
                    setMissionControl(NoteDetailFragment.this, false);
                }
            } else if (viewId == R.id.reply_bg) {
                if (getReplyPanel(NoteDetailFragment.this) != null) {
                    getReplyPanel(NoteDetailFragment.this).onBackPressed();
                }
            }
        }
    }

    /**
     * Removes a deleted reply. Top-level replies are searched first, then each one's nested
     * replies. Only a top-level deletion lowers the note's reply count and replyTotal.
     */
    public class DeleteReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicReply target;

        public DeleteReplyLoaderCallback(TopicReply reply) {
            target = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                return new DepDataLoader<>(hostActivityOf(NoteDetailFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> info) {
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(6);
            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            // On success the local cache is cleared and the server message shown; other results
            // toast the server message or a fallback.
            if (info.getResult() == 1) {
                LocalCache.getInstance().clear();
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), info.getMsg());

                for (int i = 0; i < repliesOf(NoteDetailFragment.this).size() + prevPageOffsetOf(NoteDetailFragment.this); i++) {
                    TopicReply reply = repliesOf(NoteDetailFragment.this).get(i);
                    if (reply.getId() == target.getId()) {
                        repliesOf(NoteDetailFragment.this).remove(i);
                        if (getNoteInfo(NoteDetailFragment.this).getReply_count() > 0) {
                            getNoteInfo(NoteDetailFragment.this).setReply_count(getNoteInfo(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        decreaseReplyTotal(NoteDetailFragment.this);
                        refreshReplyList();
                        EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), true));
                        return;
                    } else {
                        // Nested replies are searched only when the top-level reply does not
                        // match.
                        for (int j = 0; reply.getSecond_data() != null && j < reply.getSecond_data().size(); j++) {
                            TopicReply second = reply.getSecond_data().get(j);
                            if (second.getId() == target.getId()) {
                                reply.getSecond_data().remove(j);
                                refreshReplyList();
                                EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), true));
                                return;
                            }
                        }
                    }
                }
            } else {
                String msg = info.getErrorMsg();
                String error = StringUtils.isBlank(msg) ? "抱歉，回复删除失败~~(>_<)~~，请稍后再试" : msg;
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }
    public boolean fromReply;
    public boolean fromShare;
    public boolean refreshPending;
    public String notebookCid;
    public TeachPlanData teachPlan;
    public TextView notebookView;
    public View progressView;
    public View contentReloadView;
    public RelativeLayout contentLayout;
    public NoteDetailHelper detailHelper = new NoteDetailHelper();
    public boolean dataLoaded = false;
    public boolean replySending = false;
    public boolean detailLoaded = false;

    /**
     * Handles the note detail from loader 1; other ids get no loader.
     */
    public class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DepDataLoader<>(hostActivityOf(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            if (ImageLoadUtils.isActivityDestroyed(hostActivityOf(NoteDetailFragment.this))) {
                return;
            }
            if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayoutOf(NoteDetailFragment.this).finishRefresh();
            }
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(1);
            setRefreshPending(NoteDetailFragment.this, true);
            // A success without a note is handled as a failed load.
            if (data.getResult() == 1 && data.getData() != null) {
                NoteInfo noteInfo = data.getData();
                if (noteInfo != null) {
                    // The share helper is then given the attachments read from the page.
                    setNoteInfo(NoteDetailFragment.this, noteInfo);
                    triggerShareRefresh(NoteDetailFragment.this);
                }
                setReadPersonCount(NoteDetailFragment.this, noteInfo.getReadPersonCount());
                setDetailLoaded(NoteDetailFragment.this, false);
                // For these open and source types the tip view shows the notebook name, or the
                // root name when there is no notebook cid.
                if (openTypeOf(NoteDetailFragment.this) == 0
                        || sourceTypeOf(NoteDetailFragment.this) == 0
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_NOTEBOOK
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_SHARED_NOTEBOOK
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FOLDER
                        || sourceTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FLOOR) {
                    if (!StringUtils.isBlank(getNoteInfo(NoteDetailFragment.this).getNotebookName())) {
                        tipViewOf(NoteDetailFragment.this).setText(getNoteInfo(NoteDetailFragment.this).getNotebookName());
                    } else if (StringUtils.isBlank(getNoteInfo(NoteDetailFragment.this).getNotebookCid())) {
                        tipViewOf(NoteDetailFragment.this).setText("根目录");
                    }
                }

                if (AppConfig.commentCountEnabled) {
                    refreshRewardList(NoteDetailFragment.this);
                }
                // This event reaches refreshNoteList, which shows the note while the fragment is
                // resumed.
                EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), false));
            } else {
                getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                getContentReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                String error = data.getErrorMsg();
                if (StringUtils.isEmpty(error)) {
                    error = "笔记正文加载失败了";
                }
                // The message field may carry JSON with a deleted flag.
                String msg = data.getMsg();
                if (!StringUtils.isBlank(msg)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(msg);
                        int deleted = json.optInt("deleted", 0);
                        // 服务器上已删除的笔记：通知并关闭页面
                        if (deleted == 1) {
                            ToastUtils.show(hostActivityOf(NoteDetailFragment.this), error);
                            if (getNoteInfo(NoteDetailFragment.this) == null) {
                                setNoteInfo(NoteDetailFragment.this, new NoteInfo());
                            }
                            getNoteInfo(NoteDetailFragment.this).setCid(getNoteId(NoteDetailFragment.this));
                            EventBus.getDefault().post(new NoteDeletedEvent(getNoteInfo(NoteDetailFragment.this)));
                            hostActivityOf(NoteDetailFragment.this).finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 加载失败时使用本地笔记
                Note note = getNoteStore(NoteDetailFragment.this).getNote(getNoteId(NoteDetailFragment.this));
                if (note != null && note.getEditStatus() != 2) {
                    applyNoteFor(NoteDetailFragment.this, note);
                    // A local copy with changes (edit status not 0) is uploaded again.
                    if (note.getEditStatus() != 0) {
                        NoteUploader.getInstance(hostActivityOf(NoteDetailFragment.this)).upload(note.getCid(), null);
                    }
                } else {
                    ToastUtils.show(hostActivityOf(NoteDetailFragment.this), error);
                }

                // After a load that ends a share-opened refresh, the flags are cleared and the
                // pull-to-refresh finished.
                if (isDetailLoaded(NoteDetailFragment.this)) {
                    setRefreshPending(NoteDetailFragment.this, true);
                    if (isFromShare(NoteDetailFragment.this) && isRefreshing(NoteDetailFragment.this)) {
                        setSyncing(NoteDetailFragment.this, false);
                        setRefreshPending(NoteDetailFragment.this, false);
                        setLoading(NoteDetailFragment.this, false);
                        if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            refreshLayoutOf(NoteDetailFragment.this).finishRefresh();
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {

        }
    }

    /**
     * Actions from the note body view, each passed to the matching fragment method.
     */
    public final class NoteBodyListener implements ViewNoteBody.OnBodyActionListener {

        @Override
        public void onStatusChanged(int status) {
            handleStatusFor(NoteDetailFragment.this, status, "");
        }

        @Override
        public void onHideKeyboard() {
            hideSoftKeyboard(NoteDetailFragment.this);
        }

        @Override
        public void onReplyOrderChanged(int replyOrder) {
            getReplyOrder(NoteDetailFragment.this).setOrders(replyOrder);
        }

        @Override
        public void onRefreshContent() {
            refreshContentView(NoteDetailFragment.this);
        }

        @Override
        public void onSyncReplies() {
            callTogglePraise(NoteDetailFragment.this);
        }

        @Override
        public void onReload() {
            reloadFromStart(NoteDetailFragment.this);
        }

        @Override
        public void onResetInput() {
            resetInput();
        }

        @Override
        public void onCreatorClick() {
            resetInput();
            if (teachPlanDataOf(NoteDetailFragment.this) != null) {
                openLoginInfo(null, teachPlanDataOf(NoteDetailFragment.this).getPlan().getPuid());
            } else {
                openLoginInfo(getNoteInfo(NoteDetailFragment.this).getCreaterId(), getNoteInfo(NoteDetailFragment.this).getCreaterPuid());
            }
        }

        @Override
        public void onDeleteClick() {
            if (sourceTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_READ_ONLY) {
                return;
            }
            new CustomerDialog(getActivity())
                    .setMessage(R.string.note_deletenoteinfo)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(NoteDetailFragment.this);
                        }
                    }).show();
        }

        @Override
        public void onShareClick(NoteInfo noteInfo) {
            if (noteInfo == null) {
                return;
            }
            shareNote(NoteDetailFragment.this, "note", 0L, noteInfo.getCid());
        }
    }

    /**
     * Handles note deletion from loader 15. On success the local copy is removed only when the
     * current uid is the creator, a deleted event is posted and the screen closes; otherwise a
     * toast is shown.
     */
    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new DepDataLoader<>(hostActivityOf(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(15);
            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (ImageLoadUtils.isActivityDestroyed(hostActivityOf(NoteDetailFragment.this))) {
                return;
            }
            if (data.getResult() == 1) {
                if (StringUtils.equals(AccountManager.getInstance().getAccount().getUid(), getNoteInfo(NoteDetailFragment.this).getCreaterId())) {
                    getNoteStore(NoteDetailFragment.this).delete(getNoteInfo(NoteDetailFragment.this));
                }
                EventBus.getDefault().post(new NoteDeletedEvent(getNoteInfo(NoteDetailFragment.this)));
                hostActivityOf(NoteDetailFragment.this).finish();
            } else {
                String message = data.getErrorMsg();
                if (StringUtils.isBlank(message)) {
                    message = "删除失败,请稍后重试！";
                }
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {

        }
    }

    /**
     * Updates the reply's praise only on success: praise adds one, cancel removes one. The spinner
     * hides for any result.
     */
    public final class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;

        public PraiseLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(hostActivityOf(NoteDetailFragment.this), args, PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(13);

            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    if (replyAdapterOf(NoteDetailFragment.this) != null) {
                        replyAdapterOf(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    if (replyAdapterOf(NoteDetailFragment.this) != null) {
                        replyAdapterOf(NoteDetailFragment.this).notifyDataSetChanged();
                    }

                }
            }
            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
        }
    }

    /**
     * Merges one loaded page of replies into replies and redraws.
     */
    public class ReplyListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {

        public int page;

        public ReplyListLoaderCallbacks(int page) {
            this.page = page;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == 2) {
                return new DataListLoader<>(hostActivityOf(NoteDetailFragment.this), args,
                        TopicReply.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            // The loader is destroyed first so the next page starts a new one.
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(2);
            replyAdapterOf(NoteDetailFragment.this).loadMoreComplete();
            setLoading(NoteDetailFragment.this, true);
            setRefreshing(NoteDetailFragment.this, false);

            if (data.getResult() == 1) {
                // The server's page number becomes both replyPage and currentReplyPage.
                setReplyPage(NoteDetailFragment.this, data.getData().getPage());
                setCurrentPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this));
                // replyPageCount holds the server's page count, not a reply count. Every later page
                // comparison relies on that.
                setReplyPageCount(NoteDetailFragment.this, data.getData().getPageCount());

                /** 更新总楼层*/
                if (sourceTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FLOOR) {
                    if (replyAdapterOf(NoteDetailFragment.this) != null) {
                        if (replyPageOf(NoteDetailFragment.this) == 1) {
                            replyAdapterOf(NoteDetailFragment.this).setFloorVisibility(View.GONE);
                        } else {
                            replyAdapterOf(NoteDetailFragment.this).setFloorCount(data.getData().getAllCount());
                            replyAdapterOf(NoteDetailFragment.this).setFloorVisibility(View.VISIBLE);
                        }
                    }
                }

                List<TopicReply> replies = data.getData().getList();
                if (replies != null) {
                    // After sending a reply, the held list is dropped so this page replaces it.
                    if (isReplySending(NoteDetailFragment.this)) {
                        setReplySending(NoteDetailFragment.this, false);
                        repliesOf(NoteDetailFragment.this).clear();
                    }
                    if (repliesOf(NoteDetailFragment.this).isEmpty()) {
                        setReplyTotal(NoteDetailFragment.this, data.getData().getAllCount());
                    }
                    /** 数据去重*/
                    for (int i = 0; i < repliesOf(NoteDetailFragment.this).size(); i++) {
                        TopicReply reply = repliesOf(NoteDetailFragment.this).get(i);
                        for (int j = 0; j < replies.size(); j++) {
                            TopicReply newReply = replies.get(j);
                            if (reply.getId() == newReply.getId()) {
                                replies.remove(j);
                                break;
                            }
                        }
                    }
                    // New replies get their image preview flags before they are added.
                    prepareReplies(NoteDetailFragment.this, replies);

                    repliesOf(NoteDetailFragment.this).addAll(replies);

                    // On the last page the total becomes the number held.
                    if (replyPageOf(NoteDetailFragment.this) >= replyPageCountOf(NoteDetailFragment.this)) {
                        setReplyTotal(NoteDetailFragment.this, repliesOf(NoteDetailFragment.this).size());
                    }
                }

                callSortTopicReplies(NoteDetailFragment.this);
                refreshReplyList();

                /** 分页加载评论*/
                if (replyPageOf(NoteDetailFragment.this) < replyPageCountOf(NoteDetailFragment.this)) {
                    // Example: page 2 of 3 sets replyPage to 3 for the next request.
                    setReplyPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this) + 1);
                }

            } else {
                // A failed page clears the sending flags, toasts the message and marks load-more
                // failed.
                if (isReplySending(NoteDetailFragment.this)) {
                    setReplySending(NoteDetailFragment.this, false);
                    setReplying(NoteDetailFragment.this, false);
                }
                String errorMessage = data.getMsg();
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = "评论加载失败";
                }
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
                replyAdapterOf(NoteDetailFragment.this).loadMoreComplete();
                replyAdapterOf(NoteDetailFragment.this).loadMoreFail();
            }

            if (isDetailLoaded(NoteDetailFragment.this)) {
                setLoading(NoteDetailFragment.this, true);
                if (isFromShare(NoteDetailFragment.this) && isRefreshing(NoteDetailFragment.this)) {
                    setSyncing(NoteDetailFragment.this, false);
                    setRefreshPending(NoteDetailFragment.this, false);
                    setLoading(NoteDetailFragment.this, false);
                    if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayoutOf(NoteDetailFragment.this).finishRefresh();
                    }
                }
            }

            if (isScrollToReply(NoteDetailFragment.this)) {
                // Scrolls to the adapter's item count minus scrollOffset, when that is positive,
                // and then stops scrolling to replies.
                int lastPosition = replyAdapterOf(NoteDetailFragment.this).getItemCount() - getScrollOffset(NoteDetailFragment.this);

                if (lastPosition > 0) {
                    getRecyclerView(NoteDetailFragment.this).scrollToPosition(lastPosition);
                }
                setAutoScroll(NoteDetailFragment.this, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {

        }
    }

    /**
     * Handles the position of a located reply from loader 12.
     */
    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {
        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<>(hostActivityOf(NoteDetailFragment.this), args, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(12);
            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The record is the reply's floor and the all-count becomes the reply count.
                setReplyPosition(NoteDetailFragment.this, data.getData().getRecord());
                setReplyCount(NoteDetailFragment.this, data.getData().getAllCount());
                // The page is recomputed from what is already held: integer division by 20, plus
                // one. For example, 35 replies held and an offset of 4 gives 39 / 20 + 1 = 2.
                setReplyPage(NoteDetailFragment.this, (repliesOf(NoteDetailFragment.this).size() + prevPageOffsetOf(NoteDetailFragment.this)) / 20 + 1);
                setCurrentPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this));
                reloadData(NoteDetailFragment.this);
            } else if (data.getResult() == -1) {
                // Result -1: the result intent records the missing reply with the message id, and
                // the screen backs out.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyIdOf(NoteDetailFragment.this));
                bundle.putInt("msgId", msgIdOf(NoteDetailFragment.this));
                resultIntentOf(NoteDetailFragment.this).putExtras(bundle);
                String errorMessage = data.getErrorMsg();
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = "加载失败";
                }
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
                hostActivityOf(NoteDetailFragment.this).onBackPressed();
            } else {
                // Any other failure reloads from position 0. Tapping the reload view clears the
                // reply input.
                getContentReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                getContentReloadView(NoteDetailFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearReplyInput(NoteDetailFragment.this);

                    }
                });
                String errorMessage = data.getErrorMsg();
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = "加载失败";
                }
                // Position 0 drops the jump target before the reload.
                setReplyPosition(NoteDetailFragment.this, 0);
                reloadData(NoteDetailFragment.this);
                ToastUtils.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    /**
     * Loads the reward list from a URL and shows the names on the adapter.
     */
    public class RewardListTask extends AsyncLoader<String, Void, TDataList<RewardListUserBean>> {

        @Override
        public boolean onPreExecute() {
            // The task does not run when the screen is finishing or isRunning reports true;
            // without a network it ends at once without showing anything.
            if (NoteDetailFragment.this.isFinishing()) {
                LogUtil.log("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtil.log("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(hostActivityOf(NoteDetailFragment.this))) {
                LogUtil.log("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        /**
         * Parses the response by hand. An empty response gives result 0 with a message; any
         * exception gives null, which onPostExecute ignores.
         */
        @Override
        public TDataList<RewardListUserBean> doInBackground(String... params) {
            try {
                String response = HttpUtil.getString(params[0]);

                TDataList<RewardListUserBean> rewardList = new TDataList<>();
                if (StringUtils.isEmpty(response)) {
                    rewardList.setResult(0);
                    rewardList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject object = new JSONObject(response);
                    rewardList.setResult(object.optInt("result"));
                    if (rewardList.getResult() == 1) {
                        TList<RewardListUserBean> list = new TList<>();
                        List<RewardListUserBean> entityList = new ArrayList<>();
                        JSONObject json = object.optJSONObject("data");
                        list.setAllCount(json.optInt("allCount"));
                        list.setPageCount(json.optInt("pageCount"));
                        JSONArray array = json.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            RewardListUserBean entity = new RewardListUserBean();
                            JSONObject jobj = array.getJSONObject(i);
                            entity.setUid(jobj.optInt("uid"));
                            entity.setName(jobj.optString("name"));
                            entity.setFid(jobj.optString("fid"));
                            entity.setPhoto(jobj.optString("photo"));
                            entity.setPuid(jobj.optString("puid"));
                            entity.setSchoolName(jobj.optString("schoolName"));
                            entity.setSex(jobj.optInt("sex"));
                            entity.setFee(jobj.optString("fee"));
                            entityList.add(entity);
                        }
                        list.setList(entityList);
                        rewardList.setData(list);
                    } else {
                        rewardList.setErrorMsg(object.optString("errorMsg"));
                    }
                }
                return rewardList;
            } catch (Exception e) {
                LogUtil.log(e.toString(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(TDataList<RewardListUserBean> result) {
            if (result == null) {
                return;
            }
            // Names are joined with 、 and the last separator is dropped; more than three rewarders
            // add a suffix. Example: A, B, C with 5 in all give A、B、C plus the suffix.
            if (result.getResult() == 1) {
                List<RewardListUserBean> list = result.getData().getList();
                StringBuilder reward = new StringBuilder();
                for (RewardListUserBean entity : list) {
                    reward.append(entity.getName()).append("、");
                }
                if (reward.length() > 0) {
                    reward.deleteCharAt(reward.length() - 1);
                }

                if (result.getData().getAllCount() > 3) {
                    reward.append("等");
                }
                if (replyAdapterOf(NoteDetailFragment.this) != null) {
                    replyAdapterOf(NoteDetailFragment.this).setRewardNames(reward.toString(), result.getData().getAllCount());
                    replyAdapterOf(NoteDetailFragment.this).notifyDataSetChanged();
                }
            }
        }
    }
    public static NoteInfo getNoteInfo(NoteDetailFragment fragment) {
        return fragment.noteInfo;
    }

    public static Handler getHandler(NoteDetailFragment fragment) {
        return fragment.handler;
    }

    public static ShareHelper getShareHelper(NoteDetailFragment fragment) {
        return fragment.shareHelper;
    }

    public static NoteHeadInfo getHeadInfo(NoteDetailFragment fragment) {
        return fragment.headInfo;
    }

    public static View getProgressView(NoteDetailFragment fragment) {
        return fragment.progressView;
    }

    public static View getContentReloadView(NoteDetailFragment fragment) {
        return fragment.contentReloadView;
    }

    public static NoteDetailWebView getWebView(NoteDetailFragment fragment) {
        return fragment.webView;
    }

    public static NoteAdapter getChildFragment(NoteDetailFragment fragment) {
        return fragment.childFragment;
    }

    public static Button getSmiliesButton(NoteDetailFragment fragment) {
        return fragment.smiliesButton;
    }

    public static Button getShareButton(NoteDetailFragment fragment) {
        return fragment.shareButton;
    }

    public static ImageView getToTopView(NoteDetailFragment fragment) {
        return fragment.toTopView;
    }

    public static TextView tipViewOf(NoteDetailFragment fragment) {
        return fragment.tipView;
    }

    public static List<TopicReply> repliesOf(NoteDetailFragment fragment) {
        return fragment.replies;
    }

    public static boolean isDetailLoaded(NoteDetailFragment fragment) {
        return fragment.detailLoaded;
    }

    public static boolean isRefreshing(NoteDetailFragment fragment) {
        return fragment.refreshing;
    }

    public static boolean isReplySending(NoteDetailFragment fragment) {
        return fragment.replySending;
    }

    public static Intent resultIntentOf(NoteDetailFragment fragment) {
        return fragment.resultIntent;
    }

    public static int replyIdOf(NoteDetailFragment fragment) {
        return fragment.replyId;
    }

    public static NoteCommentAdapter accessAdapter(NoteDetailFragment fragment) {
        return fragment.adapter;
    }

    public static float getTouchX(NoteDetailFragment fragment) {
        return fragment.touchX;
    }

    public static NoteRepository getNoteStore(NoteDetailFragment fragment) {
        return fragment.noteStore;
    }

    public static NoteInfo setNoteInfo(NoteDetailFragment fragment, NoteInfo value) {
        fragment.noteInfo = value;
        return value;
    }

    public static boolean setDetailLoaded(NoteDetailFragment fragment, boolean value) {
        fragment.detailLoaded = value;
        return value;
    }

    public static LessonPlan setLessonPlan(NoteDetailFragment fragment, LessonPlan value) {
        fragment.lessonPlan = value;
        return value;
    }

    public static TeachPlanData setTeachPlan(NoteDetailFragment fragment, TeachPlanData value) {
        fragment.teachPlanData = value;
        return value;
    }

    public static int setReplyPage(NoteDetailFragment fragment, int value) {
        fragment.replyPage = value;
        return value;
    }

    public static int setCurrentPage(NoteDetailFragment fragment, int value) {
        fragment.currentReplyPage = value;
        return value;
    }

    public static int setReplyPageCount(NoteDetailFragment fragment, int value) {
        fragment.replyPageCount = value;
        return value;
    }

    public static NoteReplyOrder setReplyOrder(NoteDetailFragment fragment, NoteReplyOrder value) {
        fragment.replyOrder = value;
        return value;
    }

    public static boolean setRefreshPending(NoteDetailFragment fragment, boolean value) {
        fragment.refreshPending = value;
        return value;
    }

    public static boolean setReplySending(NoteDetailFragment fragment, boolean value) {
        fragment.replySending = value;
        return value;
    }

    public static float setTouchX(NoteDetailFragment fragment, float value) {
        fragment.touchX = value;
        return value;
    }

    public static int setCurrentPosition(NoteDetailFragment fragment, int value) {
        fragment.position = value;
        return value;
    }

    public static PopupWindow accessSetPopupWindow(NoteDetailFragment fragment, PopupWindow value) {
        fragment.popupWindow = value;
        return value;
    }

    public static void triggerOpenClassTask(NoteDetailFragment fragment) {
        fragment.openClassTask();
    }

    public static void triggerTitleRefresh(NoteDetailFragment fragment) {
        fragment.refreshTitle();
    }

    public static void openExportedFile(NoteDetailFragment fragment, CloudDiskFile1 data) {
        fragment.openCloudDiskFile(data);
    }

    public static void applyNoteFor(NoteDetailFragment fragment, Note note) {
        fragment.applyNote(note);
    }

    public static void accessPraiseReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.praiseReply(reply);
    }

    public static void accessReport(NoteDetailFragment fragment, String type, long sourceId, String sourceIdstr) {
        fragment.openGroupReport(type, sourceId, sourceIdstr);
    }

    public static void deleteNote(NoteDetailFragment fragment) {
        fragment.deleteNote();
    }

    public static int sourceTypeOf(NoteDetailFragment fragment) {
        return fragment.loadType;
    }

    public static int openTypeOf(NoteDetailFragment fragment) {
        return fragment.noteType;
    }

    public static int roleOf(NoteDetailFragment fragment) {
        return fragment.role;
    }

    public static void reloadData(NoteDetailFragment fragment) {
        fragment.loadNote();
    }

    public static void callTogglePraise(NoteDetailFragment fragment) {
        fragment.togglePraise();
    }

    public static void showReplyEditorAt(NoteDetailFragment fragment, int inputType, int position) {
        fragment.loadReplies(inputType, position);
    }

    public static void openReplyEditor(NoteDetailFragment fragment, int position) {
        fragment.loadReplies(0, position);
    }

    /**
     * isSyncing, setSyncing and setLoadingFlag all use requestPending.
     */
    public static boolean isSyncing(NoteDetailFragment fragment) {
        return fragment.requestPending;
    }

    public static void setSyncing(NoteDetailFragment fragment, boolean value) {
        fragment.requestPending = value;
    }

    public static void setLoadingFlag(NoteDetailFragment fragment, boolean value) {
        fragment.requestPending = value;
    }

    public static void setReplyPosition(NoteDetailFragment fragment, int value) {
        fragment.targetFloor = value;
    }

    public static void setLastTime(NoteDetailFragment fragment, long value) {
        fragment.lastClickTime = value;
    }

    public static void setCanLeave(NoteDetailFragment fragment, boolean value) {
        fragment.canLeave = value;
    }

    public static void setTeachPlanChanged(NoteDetailFragment fragment, boolean value) {
        fragment.teachPlanChanged = value;
    }

    public static void reloadFromStart(NoteDetailFragment fragment) {
        fragment.resetAndReload();
    }

    public static float getTouchY(NoteDetailFragment fragment) {
        return fragment.touchY;
    }

    public static void setTouchY(NoteDetailFragment fragment, float value) {
        fragment.touchY = value;
    }

    /**
     * The down position is kept in lastX and lastY.
     */
    public static float getTouchDownX(NoteDetailFragment fragment) {
        return fragment.lastX;
    }

    public static void setTouchDownX(NoteDetailFragment fragment, float value) {
        fragment.lastX = value;
    }

    public static float getTouchDownY(NoteDetailFragment fragment) {
        return fragment.lastY;
    }

    public static void setTouchDownY(NoteDetailFragment fragment, float value) {
        fragment.lastY = value;
    }

    /**
     * The same reply panel as getChildFragment.
     */
    public static NoteAdapter getReplyPanel(NoteDetailFragment fragment) {
        return fragment.childFragment;
    }

    public static int prevPageOffsetOf(NoteDetailFragment fragment) {
        return fragment.getPrevPageOffset();
    }

    public static void decreaseReplyTotal(NoteDetailFragment fragment) {
        fragment.replyTotal--;
    }

    public static void updateScrollOffset(NoteDetailFragment fragment, int value) {
        fragment.scrollOffset = value;
    }

    public static void refreshPagination(NoteDetailFragment fragment) {
        fragment.refreshReplyList();
    }

    public static void refreshList(NoteDetailFragment fragment) {
        fragment.refreshReplyList();
    }

    public static void triggerShareRefresh(NoteDetailFragment fragment) {
        fragment.loadAttachmentsFromJson();
    }

    public static void shareNote(NoteDetailFragment fragment, String type, long sourceId, String sourceIdstr) {
        fragment.showNoteShareDialog();
    }

    public static void callShowNoteShareDialog(NoteDetailFragment fragment) {
        fragment.showNoteShareDialog();
    }

    public static void setSelectedValue(NoteDetailFragment fragment, int value) {
        fragment.listMode = value;
    }

    public static int getSelectedIndex(NoteDetailFragment fragment) {
        return fragment.listMode;
    }

    public static void setMissionControl(NoteDetailFragment fragment, boolean value) {
        fragment.missionControlView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public static void setReadPersonCount(NoteDetailFragment fragment, int value) {
        fragment.readPersonCount = value;
    }

    public static void setReplying(NoteDetailFragment fragment, boolean value) {
        fragment.isReplying = value;
    }

    public static void setCastFlag(NoteDetailFragment fragment, boolean value) {
        fragment.screenCasting = value;
    }

    public static void setAutoScroll(NoteDetailFragment fragment, boolean value) {
        fragment.isScrollToReply = value;
    }

    public static void callTakePhotoForReply(NoteDetailFragment fragment) {
        fragment.takePhotoForReply();
    }

    public static void refreshContentView(NoteDetailFragment fragment) {
        fragment.refreshContent();
    }

    public static void refreshRewardList(NoteDetailFragment fragment) {
        fragment.loadRewardList();
    }

    public static void prepareReplies(NoteDetailFragment fragment, List<TopicReply> replies) {
        for (TopicReply reply : replies) {
            fragment.configImagePreview(reply.getImg_data());
        }
    }

    public static String notebookCidOf(NoteDetailFragment fragment) {
        return fragment.noteInfo.getNotebookCid();
    }

    public static String notebookNameOf(NoteDetailFragment fragment) {
        return fragment.noteInfo.getNotebookName();
    }

    public static void callOpenNoteBook(NoteDetailFragment fragment, String noteBookCid, String noteBookName) {
        fragment.openNoteBook(noteBookCid, noteBookName);
    }

    /**
     * replyPageCount holds the message id in reply-notice mode.
     */
    public static int msgIdOf(NoteDetailFragment fragment) {
        return fragment.replyPageCount;
    }

    /**
     * Sets the share helper's attachments from noteInfo, which must be set.
     */
    public static void updateShareAttachments(NoteDetailFragment fragment, String courseIds) {
        fragment.shareHelper.setAttachments(fragment.noteInfo.getAttachment());
    }

    public static void hideSoftKeyboard(NoteDetailFragment fragment) {
        fragment.hideSoftInput();
    }

    public static void handleStatusFor(NoteDetailFragment fragment, int status, String text) {
        fragment.updateStatus(status, text);
    }

    public static View getReplyInput(NoteDetailFragment fragment) {
        return fragment.replyInputView;
    }

    /**
     * A null bundle resets the reply input through restoreState.
     */
    public static void clearReplyInput(NoteDetailFragment fragment) {
        fragment.restoreState(null);
    }

    /**
     * mode reaches the editor as its edit position.
     */
    public static void callShowDraft(NoteDetailFragment fragment, int mode, Note note) {
        fragment.openNoteEditor(mode, note);
    }

    public static void callOnScreenCastChanged(NoteDetailFragment fragment) {
        fragment.refreshScreenCastState();
    }

    public static void accessReplyTo(NoteDetailFragment fragment, TopicReply reply, int position) {
        fragment.replyTo(reply, position);
    }

    public static void accessReplyToChild(NoteDetailFragment fragment, TopicReply reply, TopicReply childReply) {
        fragment.replyTo(childReply);
    }

    public static void accessEditChildReply(NoteDetailFragment fragment, TopicReply reply, TopicReply childReply, int position) {
        fragment.showReplyAt(childReply, reply, position);
    }

    public static void accessOpenUserHome(NoteDetailFragment fragment, String uid, boolean isVerify) {
        fragment.openUserHome(uid, isVerify);
    }

    public static void accessDeleteReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.deleteReply(reply);
    }

    public static AttachmentHelper getEditorHelper(NoteDetailFragment fragment) {
        return fragment.editorHelper;
    }

    /**
     * Hides the video view when playback ends or fails, with a toast for a failure.
     */
    public AttachmentVideoView.VideoListener videoListener = new AttachmentVideoView.VideoListener() {
        @Override
        public void onVideoComplete() {
            videoView.setVisibility(View.GONE);
        }

        @Override
        public void onVideoError(int what) {
            videoView.setVisibility(View.GONE);
            ToastUtils.show(activity, "视频播放失败");
        }
    };
    /**
     * The same listener object as voiceStateListener; it is also passed to VoiceHelper.register.
     */
    public VoiceStateListener voicePlayListener = voiceStateListener;
    public NoteChangeNotifier.NoteObserver noteObserver = new NoteChangeNotifier.NoteObserver() {
        @Override
        public void onNoteChanged(NoteInfo note, NotifyFrom from) {
            // A change told by another part of the app shows again; this screen's own are already shown.
            if (from != NotifyFrom.TOPICBODY && noteInfo != null && StringUtils.equals(note.getCid(), noteInfo.getCid())) {
                reloadNote(note);
            }
        }

        // Disables the praise button while a sync runs, for any note.
        @Override
        public void onSyncStateChanged(boolean syncing, NotifyFrom from, NoteInfo note) {
            praiseButton.setEnabled(!syncing);
        }
    };
    public ReplyListener replyListenerRef = this;
    /**
     * Right action: plans open the course page, the recycle bin restores, otherwise the more menu
     * opens. The tools action opens the tool dialog with the last status JSON; any other action
     * goes to clickHandler.
     */
    public CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == rightActionView) {
                if (teachPlanData != null || lessonPlan != null) {
                    openCoursePage();
                } else if (pageMode == NoteConstants.PAGE_MODE_RECYCLE) {
                    restoreNote();
                } else {
                    showMorePopup(action);
                }
            } else if (action == missionControlAction) {
                ToolDialog.show(activity, statusJson, NoteDetailFragment.this);
            } else {
                clickHandler.onClick(action);
            }
        }
    };
    /**
     * Audio time marks gathered by loadAudioTimes.
     */
    public List<Long> timeMarks = new ArrayList<>();
    /**
     * Same object as webView; scrollWebTo reads its parent's position.
     */
    public View header;
    /**
     * Same list as recyclerView; initView sets it.
     */
    public PowerfulRecyclerView commentList;
    public float touchY;

    /**
     * Binds the attachment helper to the web view, exposes TopicDetailHelper to the page's
     * JavaScript as TopicDetail and loads the local note page. editorHelper and attachmentHelper
     * become the same object.
     */
    private void initWebView() {
        attachmentHelper = new AttachmentHelper(webView, this);
        editorHelper = attachmentHelper;
        webView.addJavascriptInterface(new TopicDetailHelper(this), "TopicDetail");
        header = webView;
        setWebViewClient(true);
        webView.loadUrl("file:///android_asset/note.html");
    }

    /** Shows the note, plan or draft held now: its content in the page, then the list. */
    private void refreshContent() {
        if (noteInfo != null) {
            // Editor mode and the new editor both follow whether the note has editor data.
            editorMode = useNewEditor = noteInfo.getEditorData() != null;
            videoAttachment = null;
            // The last attachment with a note video wins.
            for (Attachment attachment : noteInfo.getAttachment() == null ? new ArrayList<Attachment>() : noteInfo.getAttachment()) {
                if (attachment.getAtt_noteVideo() != null) {
                    videoAttachment = attachment;
                }
            }
            isVideoNote = videoAttachment != null;
            updateDraftVisibility();
        }
        // Content goes to the page first, and then the list is rebuilt.
        if (noteInfo != null || teachPlanData != null || lessonPlan != null) {
            loadLessonPlan(firstLoad, null);
            refreshView(firstLoad);
        }
    }

    /**
     * The first call clears firstLoad, so onResume reloads from then on.
     */
    private void refreshView(boolean firstTime) {
        if (firstTime) {
            firstLoad = false;
        }
        updateViews(readOnly);
    }

    /** Shows the note changed: one changed elsewhere as the note store holds it now, the one held here as it is. */
    private void reloadNote(Note changed) {
        // When changed is the held note itself, the store is not read. noteInfo must be set.
        Note stored = changed == noteInfo ? null : noteRepository.getNote(noteInfo.getCid());
        if (stored != null) {
            noteInfo = NoteInfo.convertFromNote(stored);
        }
        refreshContent();
    }

    /** Pull to refresh and coming back to the screen: the note and its replies load anew. */
    private void refreshDetail() {
        autoLoad = true;
        resetAndRefresh();
    }

    private void refreshOnResume() {
        if (commentHintView != null) {
            updateReplyHint();
        }
    }

    private void applyFeature() {
        refreshScreenCastButton();
    }

    /**
     * Loads the next page of replies (while none is held, the current page: the first, or the one a
     * located reply is on); later pages come through onLoadMore.
     */
    private void loadReplies() {
        autoLoad = false;
        // Example: nothing held and currentReplyPage 3 ask for page 3 and show the load-all bar;
        // held replies and replyPage 4 ask for page 4; replyPage 0 gives 1.
        pageNumber = Math.max(replies.isEmpty() ? currentReplyPage : replyPage, 1);
        if (replies.isEmpty() && pageNumber > 1) {
            // Shown from a later page: "all replies" loads them from the first.
            loadAllLayout.setVisibility(View.VISIBLE);
        }
        loadReplyPage();
    }

    /** Shows a note of this device; one that hides its replies has none on the server yet. */
    private void loadReplies(boolean hideReplies) {
        readOnly = hideReplies;
        refreshContent();
    }

    /**
     * true starts paging over; false only rebuilds rows from what is held.
     */
    private void refreshReplies(boolean reload) {
        if (reload) {
            resetAndReload();
        } else {
            refreshReplyList();
        }
    }

    /**
     * Replaces the held replies, sorts them and redraws.
     */
    private void updateReplies(List<TopicReply> list) {
        replies.clear();
        replies.addAll(list);
        sortTopicReplies();
        refreshReplyList();
    }

    private void buildHeader(boolean hideReplies) {
        buildItems(hideReplies);
    }

    private void replyTo(TopicReply reply, int position) {
        setReplyTarget(reply, position);
    }

    private void scrollToReply(int position) {
        // -1: the first reply, after the header views and the note's own items.
        int target = position >= 0 ? position : replyAdapter.getItemCount() - countReplyItems() - 1;
        recyclerView.scrollToPosition(target);
    }

    private void showReplyInput(int position, String text) {
        if (!StringUtils.isEmpty(text)) {
            replyInputView.setHint(text);
        }
        loadReplies(0, position);
    }

    private void hideSoftInput() {
        if (getView() != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void setReplyEditing(boolean editing) {
        isEditingReply = editing;
    }

    private boolean isLoadingFinished() {
        return !isLoadingReplies;
    }

    private boolean isBackIntercepted() {
        return !isResumed();
    }

    private void shareNoteToChat() {
        shareHelper.shareToChat(toResource(noteInfo));
    }

    /**
     * Shows the controls kept hidden while the note loaded.
     */
    private void updateBottomBar() {
        updateReplyHint();
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setEnabled(true);
        rightActionView.setClickable(true);
        missionControlAction.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    private void setPraiseBadge(int count) {
        updatePraiseCount(count);
    }

    private void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A negative status leaves the edit status alone; the text is always shown.
     */
    private void updateStatus(int status, String text) {
        if (status >= 0 && noteInfo != null) {
            noteInfo.setEditStatus(status);
        }
        commentHintView.setText(text);
    }

    private String getEditorJson() {
        return JsonSerializer.getInstance().toJson(noteInfo.getEditorData());
    }

    /**
     * tel: links open the dialer with the part after the prefix; others open in the web viewer.
     */
    private void openLink(String text, String url) {
        if (url.startsWith("tel:")) {
            dialPhone(url.substring("tel:".length()));
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        startActivity(new Intent(activity, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    private void openUserHome(String uid, boolean isVerify) {
        openFriendValidation(uid, isVerify);
    }

    private void openRewardPage() {
        startActivity(new Intent(activity, RewardUserListActivity.class).putExtra("id", noteId).putExtra("category", "9"));
    }

    private void rewardReply(TopicReply reply) {
        openRewardPage();
    }

    private void applySelectedValue() {
        adapter.setListMode(listMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * A teach plan's title wins; otherwise lessonPlan must be set.
     */
    private void showTeachPlan() {
        titleView.setText(teachPlanData != null ? teachPlanData.getPlan().getTitle() : lessonPlan.getName());
    }

    /**
     * The tabs are added once, while the layout is still empty.
     */
    private void showLessonPlan() {
        if (lessonPlanLayout.getChildCount() == 0) {
            LessonTabView tabs = new LessonTabView(activity, null);
            tabs.setOnTabChangeListener(this);
            lessonPlanLayout.addView(tabs);
        }
    }

    private void enableRightAction() {
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setEnabled(true);
        rightActionView.setClickable(true);
    }

    private void setupScreenCastListener() {
        ClassCastScreenManager.getInstance().addListener(this, screenCastListener);
        // A tap on the cast bar asks the classroom screen to cast the note, or to stop while it casts.
        screenCastController.setOnClickListener(v -> startScreenCast(true));
    }

    /**
     * Casting when either state reports 1; the PPT state then loads for the note.
     */
    private void refreshScreenCastState() {
        screenCasting = castState == 1 || screenCastState == 1;
        refreshScreenCastButton();
        if (screenCasting) {
            loadPptActiveData(noteId);
        }
    }

    /**
     * The control is visible only in screen-cast mode.
     */
    private void refreshScreenCastButton() {
        missionControlView.setText(screenCasting ? R.string.screen_cast_on : R.string.screen_cast_off);
        setMissionControl(this, pageMode == NoteMode.MODE_SCREEN_CAST);
    }

    /**
     * Clears the flag and sends the closing command.
     */
    private void exitScreenCast() {
        screenCasting = false;
        startScreenCast();
    }

    public static void handleAttachment(NoteDetailFragment fragment, Attachment attachment) {
        // A note's video plays in the screen's video view; other attachments open as they are.
        if (attachment.getAtt_noteVideo() != null) {
            fragment.playNoteVideo(attachment);
        } else {
            fragment.openAttachment(attachment);
        }
    }
}
