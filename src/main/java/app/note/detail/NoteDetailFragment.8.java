package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.attachment.AttachmentManager;
import app.base.BaseFragment;
import app.config.PageMode;
import app.image.NoteImageStore;
import app.live.event.LiveEvent;
import app.note.ContentHelper;
import app.note.NoteNotifier;
import app.note.data.NoteRepository;
import app.note.event.NoteChangedEvent;
import app.reply.ReplyListener;
import app.topic.LocalCache;
import app.topic.detail.TopicDetailHelper;
import base.ui.ActivityLauncher;
import base.ui.action.PendingAction;
import base.util.DisplayUtils;
import base.util.StringChecker;
import core.share.ShareHelper;
import core.web.AttachmentHelper;
import core.web.ShareCallback;
import e.f.a.a.a.c_2;
import lib.task.TaskCallback;
import lib.util.FileUtils;
import lib.util.ImageLoadUtils;
import lib.util.StringUtil;
import lib.util.ToastUtils;
import widget.keyboard.KeyboardListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback, ShareHelper.Listener,
        ReplyListener, c_2.m_2, NoteDetailRefreshLayout.OnRefreshListener, TopicDetailHelper.NoteDetailListener {

    public int pageMode;
    public boolean isRefreshing = false;
    public String cid;
    public String teachPlanId;
    public String shareUrl;
    public String courseId;
    public boolean isGroupDynamic = false;

    public ImageView avatarView2;
    public TextView commentCountView;
    public TextView commentHintView;
    public TextView tipView;
    public View loadingView;
    public View emptyView2;

    public RelativeLayout rootLayout;
    public List<Parcelable> selectedItems;
    public NoteDetailHeaderView detailHeaderView;

    public String createrId;

    public int[] screenLocation;

    public NoteInfo noteInfo;
    public NoteHeadInfo headInfo;
    public LessonPlan lessonPlan;

    public TeachPlanData teachPlanData;

    public Bundle arguments;
    public Handler handler;
    public Activity activity;

    public InputMethodManager inputMethodManager;
    public LoaderManager loaderManager;

    public int pageNumber = 1;
    public int scrollOffset;
    public int replyPage;
    public String errorMessage = null;

    public int role;

    public NoteDetailWebView webView;
    public AttachmentVideoView videoView;
    public NoteDetailRefreshLayout refreshLayout;

    public NoteRepository noteAdapter;
    public TopicReply editingReply;
    public TopicReply replyTarget;

    public ScreenCastController screenCastController;

    public long lastClickTime = 0L;
    public boolean linkedToCourse = false;
    public boolean legacyNote = true;

    public boolean isLoading;

    public boolean hasLoaded;
    public boolean hasLoadedTopic = false;

    public ShareHelper shareHelper;

    public AttachmentHelper attachmentHelper2;

    public AttachmentManager attachmentManager;

    public KeyboardListener keyboardListener = new KeyboardListener() {
        @Override
        public void onKeyboardChanged(int visibility) {
            // The scroll offset is updated for the new keyboard visibility before pagination is
            // recomputed, because pagination reads the current offset.
            updateScrollOffset(NoteDetailFragment.this, visibility);
            refreshPagination(NoteDetailFragment.this);
        }
    };

    public void runPendingAction(PendingAction pendingAction) {
        // The action runs, and the dialog is shown, only for a non-legacy note that is linked to a
        // course in course mode. In every other case the action is dropped without running.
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
        // The save is abandoned if the activity is destroyed, the fragment is not resumed, or the
        // activity check fails.
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!StringChecker.check(activity)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // The write runs on the shared thread pool. The adapter is updated afterwards only
                // if both the adapter and the web view are still present.
                FileUtils.writeFile(content);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getNoteAdapter(NoteDetailFragment.this) != null && getWebView(NoteDetailFragment.this) != null) {
                    getNoteAdapter(NoteDetailFragment.this).updateContent(cid);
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
     * attachmentHelper2 is null, the title and head JSON are built but nothing is loaded and the
     * view is not refreshed.
     */
    private void loadLessonPlan(final boolean firstTime, final ValueCallback<String> callback) {
        String nHeadInfoJson;
        String title;

        if (teachPlanData != null) {
            TeachPlan tmpTeachPlan = teachPlanData.getPlan();
            title = tmpTeachPlan.getTitle();
            if (!StringUtil.isEmpty(title)) {
                // Example: the title "Unit 1\nKing's" becomes "Unit 1<br>King&apos;s". An empty or
                // null title is left as it is and never set on the helper.
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            nHeadInfoJson = buildNoteHeadJson();
            if (attachmentHelper2 != null) {
                String newTeach = tmpTeachPlan.getContent();
                // The content load starts before the head info and title are set. Empty values are
                // skipped, so the helper keeps whatever it had before.
                evaluateContent(newTeach, firstTime, callback);

                if (!StringUtil.isEmpty(nHeadInfoJson)) {
                    attachmentHelper2.setHeadInfo(nHeadInfoJson);
                }
                if (!StringUtil.isEmpty(title)) {
                    attachmentHelper2.setTitle(title);
                }
            }
        } else if (lessonPlan != null) {
            title = lessonPlan.getName();
            if (!StringUtil.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            nHeadInfoJson = buildNoteHeadJson();
            if (attachmentHelper2 != null) {
                String teachPlanContent = lessonPlan.getTeachPlanContent();
                evaluateContent(teachPlanContent, firstTime, callback);

                if (!StringUtil.isEmpty(nHeadInfoJson)) {
                    attachmentHelper2.setHeadInfo(nHeadInfoJson);
                }
                if (!StringUtil.isEmpty(title)) {
                    attachmentHelper2.setTitle(title);
                }
            }
        } else if (noteInfo != null && noteInfo.getEditorData() != null) {
            title = noteInfo.getEditorData().getTitle();
            if (!StringUtil.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            nHeadInfoJson = buildNoteHeadJson();
            if (attachmentHelper2 != null) {
                String teachPlanContent = noteInfo.getEditorData().getContent();
                evaluateContent(teachPlanContent, firstTime, callback);

                if (!StringUtil.isEmpty(nHeadInfoJson)) {
                    attachmentHelper2.setHeadInfo(nHeadInfoJson);
                }
                if (!StringUtil.isEmpty(title)) {
                    attachmentHelper2.setTitle(title);
                }
            }
        }
    }

    private void evaluateContent(String teachPlanContent, boolean firstTime, ValueCallback<String> callback) {
        if (!StringUtil.isEmpty(teachPlanContent)) {
            Note _note = new Note();
            _note.setContent(teachPlanContent);
            // The content is wrapped in a Note before conversion, so the converter sees it the way
            // it sees a saved note.
            teachPlanContent = new e.o.c.f_2().b().a().a(_note);
            if (!StringUtil.isEmpty(teachPlanContent)) {
                // flatten line breaks and escape quotes before handing the JSON to the page
                teachPlanContent = teachPlanContent.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;").replaceAll("\\u2028", " ");
                this.attachmentHelper2.loadContent(teachPlanContent, callback);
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
        // Without noteInfo there are no images to list, so the preview is skipped.
        if (this.noteInfo == null) {
            return;
        }
        ContentItems items = new ContentItems(activity);
        items.setContentText(this.noteInfo);
        List<NoteImage> noteImages = items.getNoteImages();
        ArrayList<TopicImage> images = new ArrayList<>();

        String clLocalPath = noteImage.getLocalPath();
        String ciLocalPath;
        String clImgUrl;
        String ciImgUrl;

        int position = 0;
        // Every image gets its index as its position. When several images match the clicked one,
        // the last match wins. Matching is by local path if the clicked image has one, otherwise
        // by URL. If nothing matches, position stays 0.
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

        // A non-negative selectIndex overrides the position found by matching.
        if (selectIndex >= 0) {
            position = selectIndex;
        }

        markImagesEditable(images);
        TopicImageViewerActivity.start(getContext(), images, position, true);
    }

    private void openGroupReport(String type, long sourceId, String sourceIdstr) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentUser().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdstr);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Subscribe
    public void openLive(LiveEvent liveEvent) {
    }

    private void releaseAttachments(List<TopicReply> replies) {
        // A null list is a no-op. Each reply's attachment is released in list order.
        if (replies == null) {
            return;
        }
        for (TopicReply reply : replies) {
            attachmentManager.release(reply.getAttachment());
        }
    }

    private void saveToCloudDisk(CloudDiskFile1 cloudDiskFile1) {
        if (ImageLoadUtils.isActivityDestroyed(activity)) {
            return;
        }
        CloudParams cloudParams = new CloudParams();
        cloudParams.setCloudDiskFile(cloudDiskFile1);
        ICloudDiskService cloudDiskService = e.b.a.a.d.a.f().a(ICloudDiskService.class);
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

    private void showReplyAt(final TopicReply reply, TopicReply target, final int index) {
        setCollapsed(true);
        editingReply = reply;
        replyTarget = target;
        List<TopicImage> images = reply.getImg_data();
        // Replies with at least one image open the editor in mode 1, all others in mode 0. The
        // target and the reply being edited are stored before loading.
        if (images != null && images.size() > 0) {
            loadReplies(1, index);
        } else {
            loadReplies(0, index);
        }
    }

    @Override
    public void onButtonClick(String buttonName, String source) {
        switch (buttonName) {
            case "BUTTON_EXPORT":
                if (noteInfo == null) {
                    return;
                }
                exportCloudDiskFile();
                break;

            case "BUTTON_EDIT":
                // The raw source is kept as shareUrl even when it is not valid JSON. In that case,
                // or when source is empty, status is "" and editNote still runs.
                shareUrl = source;
                String status = "";
                if (!StringUtil.isEmpty(source)) {
                    try {
                        JSONObject jsonObject = new JSONObject(source);
                        status = jsonObject.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "";
                    }
                }
                editNote(-1, status);
                break;

            case "BUTTON_DELETE":
                // The read-only role cannot delete. The dialog is posted to the handler instead of
                // being shown from inside this callback.
                if (role == PageMode.READ_ONLY) {
                    return;
                }
                handler.post(() -> new CustomerDialog(getActivity())
                        .setMessage(R.string.note_deletenoteinfo)
                        .setNegativeButton(R.string.comment_cancle, null)
                        .setPositiveButton(R.string.common_delete, new DeleteNoteClickListener(this))
                        .show());
                break;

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
                // For a teaching plan the user is opened by puid only. Otherwise the note
                // creator's id and puid are both used.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openLoginInfo(null, teachPlanData.getPlan().getPuid());
                } else {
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
    public void onAttachmentClick(final Attachment attachment, final int videoTime) {
        // Clicks less than 500 ms after lastClickTime are dropped. Clicks are also ignored while
        // the layout is refreshing.
        long clickTimeSpan = System.currentTimeMillis() - lastClickTime;
        if (clickTimeSpan < 500L) {
            return;
        }
        if (this.refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The second argument acts as a vertical offset within the page. It is scaled to
                // screen pixels, moved by the web view's top on screen, and lifted by 40dp.
                // Example: scale 2.0 and offset 300 give 600. With a top of 100 that is 700. At
                // density 3, 40dp is 120 px, so y = 580. A negative result is clamped to 0.
                int y = (int) (getWebView(NoteDetailFragment.this).getScale() * videoTime);
                int[] webViewLocation = new int[2];
                getWebView(NoteDetailFragment.this).getLocationOnScreen(webViewLocation);
                y += webViewLocation[1];
                y -= DisplayUtils.dp2px(getHostActivity(NoteDetailFragment.this), 40.0F);
                if (y < 0) {
                    y = 0;
                }

                // A live attachment's course info gets the current live status before the
                // attachment is located in the page.
                LiveStatus liveStatus = getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        attChatCourse.setLiveStatus(liveStatus);
                    }
                }

                NoteDetailFragment fragment = NoteDetailFragment.this;
                handAttachments(fragment, ContentHelper.locateAttachment(getWebView(fragment), attachment, y, getHostActivity(NoteDetailFragment.this)));
            }
        });
    }

    @Override
    public void loadPptActiveData(int totalTime, String resId) {
        videoView.seekTo(totalTime * 1000);
    }

    public void previewImages(final int clickIndex, List<String> images) {
        if (images == null) {
            return;
        }
        List<TopicImage> imageList = new ArrayList<>();
        for (int i = 0; i < images.size(); ++i) {
            String imgSrc = images.get(i);

            TopicImage _image;

            if (imgSrc.startsWith("http")) {
                _image = null;
                if (imgSrc.contains("media-host.example")) {
                    // swap the size segment of the URL for the original image
                    imgSrc = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(imgSrc).replaceFirst("origin");
                    // On the media host the rewritten URL is looked up in the store. Other http
                    // URLs, and URLs not found, get a bare NoteImage holding only the URL.
                    _image = NoteImageStore.getInstance(getActivity()).findByUrl(imgSrc);
                }
                if (_image == null) {
                    _image = new NoteImage();
                    _image.setImgUrl(imgSrc);
                }
            } else {
                if (imgSrc.startsWith("file://")) {
                    imgSrc = imgSrc.replaceFirst("file://", "");
                }
                _image = NoteImageStore.getInstance(getActivity()).findByLocalPath(imgSrc);
                if (_image == null) {
                    _image = new NoteImage();
                    if (imgSrc.startsWith("/")) {
                        _image.setLocalPath(imgSrc);
                    } else {
                        _image.setImgUrl(imgSrc);
                    }
                }
            }

            TopicImage image = new TopicImage();
            image.setImgUrl(_image.getImgUrl());
            String _localPath = _image.getLocalPath();

            File file = null;
            if (!TextUtils.isEmpty(_localPath)) {
                file = new File(_localPath);
            }
            // A local path is passed on only if the file still exists. Otherwise the viewer falls
            // back to the image URL.
            if (file != null && file.exists()) {
                image.setLocalPath(_localPath);
            } else {
                image.setLocalPath(null);
            }

            image.setUploadOriginal(_image.isUploadOriginal());
            image.setCode(_image.getCode());
            // Positions follow the order of the list that was passed in, so clickIndex must index
            // that same list.
            image.setPosition(i);
            imageList.add(image);
        }
        markImagesEditable(imageList);
        TopicImageViewerActivity.startForResult(this, imageList, clickIndex, true, 65315);
    }

    @Override
    public void onUrlAction(String url) {
    }

    @Override
    public boolean canRefreshNow(NoteDetailRefreshLayout _layout) {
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
    }

    public final class ClickHandler implements View.OnClickListener {

        public ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.btnLeft) {
                getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else if (viewId == R.id.viewReload) {
                getContentLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                reloadData(NoteDetailFragment.this);
            } else if (viewId == R.id.btnPraise || v == getPraiseButton(NoteDetailFragment.this)) {
                syncReplyData(NoteDetailFragment.this);
            } else if (viewId == R.id.rlTakePhoto) {
                refreshPageState(NoteDetailFragment.this);
            } else if (v == getReplyButton(NoteDetailFragment.this)) {
                refreshActionView(NoteDetailFragment.this);
            } else if (v == getReplyInput(NoteDetailFragment.this)) {
                openReplyEditor(NoteDetailFragment.this, -1);
            } else if (viewId == R.id.btnSelectImage) {
                showReplyEditorAt(NoteDetailFragment.this, 1, -1);
            } else if (viewId == R.id.rlLoadAll) {
                reloadFromStart(NoteDetailFragment.this);
            } else if (v == getTipView(NoteDetailFragment.this)) {
                // The tip view does nothing in read-only, preview, course or shared mode.
                if (getReplyTotal(NoteDetailFragment.this) == PageMode.READ_ONLY
                        || getReplyTotal(NoteDetailFragment.this) == PageMode.PREVIEW
                        || getReplyTotal(NoteDetailFragment.this) == PageMode.COURSE
                        || getReplyTotal(NoteDetailFragment.this) == PageMode.SHARED) {
                    return;
                }

                NoteDetailFragment fragment = NoteDetailFragment.this;
                openNextNote(fragment, openNoteBookFor(fragment), getNoteBookButton(NoteDetailFragment.this));
            } else if (v == getFooterButton(NoteDetailFragment.this)) {
                showReplyEditorAt(NoteDetailFragment.this, 3, -1);
            } else if (viewId == R.id.mission_control) {
                // With index 1 selected, a click refreshes the title. Any other selection closes
                // mission control.
                if (getSelectedIndex(NoteDetailFragment.this) == 1) {
                    triggerTitleRefresh(NoteDetailFragment.this);
                } else {
                    setMissionControl(NoteDetailFragment.this, false);
                }
            } else if (viewId == R.id.reply_bg) {
                // The reply panel may not exist yet, so the back press is forwarded only when it
                // does.
                if (getReplyPanel(NoteDetailFragment.this) != null) {
                    getReplyPanel(NoteDetailFragment.this).onBackPressed();
                }
            }
        }
    }

    public class NoteTaskCallback implements TaskCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            setRefreshing(NoteDetailFragment.this, true);
            NoteNotifier.getInstance().notifySyncState(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onPostExecute(Object result) {
            TData info = (TData) result;
            // A result of 1 means success. Only then are the local cache cleared and the note
            // change broadcast. The refreshing flag is cleared and the sync state re-sent whatever
            // the result.
            if (info.getResult() == 1) {
                LocalCache.getInstance().clear();
                NoteNotifier.getInstance().notifyNoteChanged(getNoteInfo(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), false));
            }
            setRefreshing(NoteDetailFragment.this, false);
            NoteNotifier.getInstance().notifySyncState(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }
    }

    public class DeleteReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicReply target;

        public DeleteReplyLoaderCallback(TopicReply reply) {
            target = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only loader id 6 gets a loader. Any other id returns null.
            if (id == 6) {
                return new DepDataLoader<>(getHostActivity(NoteDetailFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> info) {
            // The finished loader is destroyed first, so the next delete with id 6 creates a new
            // loader instead of returning the cached result.
            getLoaderManager2(NoteDetailFragment.this).destroyLoader(6);
            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (info.getResult() == 1) {
                LocalCache.getInstance().clear();
                ToastUtils.show(getHostActivity(NoteDetailFragment.this), info.getMsg());

                for (int i = 0; i < getReplies(NoteDetailFragment.this).size() + getFirstLoad(NoteDetailFragment.this); i++) {
                    TopicReply reply = (TopicReply) getReplies(NoteDetailFragment.this).get(i);
                    // Replies are matched by id. Top-level matches are checked first; for a
                    // non-matching reply its second-level list is searched. Only the first match
                    // is removed.
                    if (reply.getId() == target.getId()) {
                        getReplies(NoteDetailFragment.this).remove(i);
                        // The reply count never goes below 0. Removing a second-level reply leaves
                        // the count and the offset unchanged.
                        if (getNoteInfo(NoteDetailFragment.this).getReply_count() > 0) {
                            getNoteInfo(NoteDetailFragment.this).setReply_count(getNoteInfo(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        decrementReplyOffset(NoteDetailFragment.this);
                        refreshReplyList();
                        EventBus.getDefault().post(new NoteChangedEvent(getNoteInfo(NoteDetailFragment.this), true));
                        return;
                    } else {
                        for (int j = 0; reply.getSecond_data() != null && j < reply.getSecond_data().size(); j++) {
                            TopicReply second = (TopicReply) reply.getSecond_data().get(j);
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
                // A blank server message is replaced by a fixed fallback text.
                String error = StringUtil.isBlank(msg) ? "抱歉，回复删除失败~~(>_<)~~，请稍后再试" : msg;
                ToastUtils.show(getHostActivity(NoteDetailFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    public class AdapterUpdateListener implements AttachmentManager.OnUpdateListener {
        @Override
        public void onUpdate() {
            // Attachment updates reach the list only once the reply adapter exists.
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }
}
