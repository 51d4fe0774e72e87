package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.PreviewConfig;

import app.ApiUrls;
import app.attachment.upload.VideoUploadManager;
import app.attachment.upload.VoiceUploadManager;
import app.base.BaseFragment;
import app.cloud.CloudObjectLoader;
import app.constants.UploadConstants;
import app.flower.FlowerHelper;
import app.note.data.NoteBookDao;
import app.note.menu.NoteMoreMenu;
import app.reply.ReplyListener;
import app.resource.data.OnUpdateListener;
import app.topic.reply.ReplyAdapter;
import cast.callback.CastCallback;
import common.app.FragmentStarter;
import common.app.ThemeConfig;
import common.log.Logger;
import common.ui.StatusBarUtil;
import common.util.DisplayUtils;
import editor.ResultCallback;
import editor.bridge.AttachmentBridge;
import editor.bridge.ShareCallback;
import editor.live.ShareHelper;
import util.json.JsonHelper;
import util.text.StringUtil;
import widget.popup.PopupManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailFragment extends BaseFragment
        implements NoteCommentAdapter.ItemActionListener,
        ShareCallback, ShareHelper.Callback, ReplyListener, e.f.a.a.a.c_2.m_2,
        NoteDetailRefreshLayout.OnRefreshListener, ReplyAdapter.Listener {
    public int replyCount;
    public boolean hasLoaded;
    public String statusJson;
    public TopicReply editingReply;
    public NoteBookDao attachmentAdapter;
    public View bottomBar;
    public LessonPlan lessonPlan;
    public View emptyView;
    public TextView topTitleView;
    public NoteCommentFragment childFragment;
    public View divider;
    public FrameLayout fragmentContainer;
    public float touchX;
    public AttachmentVideoView videoView; // 笔记视频播放界面
    public NoteHeadInfo noteHeadInfo;
    public ScreenCastController scc;
    public Activity activity;
    public AttachmentBridge attachmentHelper2;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public String courseId;
    public FlowerHelper downloadHelper;
    public Handler handler;
    public String classId;
    public List<Parcelable> selectedItems;
    public String shareUrl;
    public View loadingView;
    public View emptyView2;
    public TextView commentHintView;
    public TeachPlanData teachPlanData;
    public View contentView;
    public int[] viewLocation;
    public RelativeLayout rootLayout;
    public InputMethodManager inputMethodManager;
    public TopicReply replyTarget;
    public NoteDetailWebView webView;
    public String contentHtml;
    public NoteDetailRefreshLayout refreshLayout;
    public int scrollOffset;
    public PopupWindow popupWindow;
    public Intent resultIntent = new Intent();
    public int pageSize = 0;
    public int pageNumber = 1;
    public boolean hasLoadedTopic = false;
    public long lastRefreshTime = 0L;
    public int replyPage = 0;
    public int castState = -1;

    public class AdapterUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter may not exist yet when an update arrives.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when the note has no temporary attachment string.
     */
    private Attachment buildTempAttachment(Note note) {
        Attachment att = null;
        String tempAttStr = note.getTempAttachment_str();
        if (!StringUtil.isEmpty(tempAttStr)) {
            att = note.getTempAttachment();
            // Type 26 is a voice attachment, as in uploadAttachment; other types are returned
            // without measuring.
            if (att.getAttachmentType() == 26) {
                String path = att.getAtt_voice().getLocal_Path();
                if (!StringUtil.isEmpty(path)) {
                    File file = new File(path);
                    // Only an existing, non-empty file is measured; otherwise the stored file and
                    // voice lengths are left unchanged.
                    if (file.exists() && file.length() > 0) {
                        att.getAtt_voice().setFileLength(file.length());
                        att.getAtt_voice().setVoiceLength(readVoiceLength(file));
                    }
                }
            }
        }
        return att;
    }

    private void applyNote(Note note) {
        emptyView2.setVisibility(View.GONE);

        addAttachment(note.getAttachment(), note);

        NoteInfo info = NoteInfo.convertFromNote(note);
        // The creator fields always come from the signed-in account, not from the note.
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        NoteBook noteBook = attachmentAdapter.getNoteBook(note.getNotebookCid());

        // A note whose notebook is not found locally is shown under the root folder with opened
        // state 0.
        if (noteBook == null) {
            info.setOpenedState(0);
            info.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            info.setOpenedState(noteBook.getOpenedState());
            info.setNotebookName(noteBook.getName());
        }
        info.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // The note itself cannot be deleted through this auth. Replies may be deleted, added and
        // pinned, but not updated.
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
        // A page size of 0 is stored as 1, so the read count shown is never below 1.
        if (pageSize == 0)
            pageSize = 1;

        info.setReadPersonCount(pageSize);
        noteInfo = info;
        // re-applies the editor data on the converted note
        noteInfo.setEditorData(noteInfo.getEditorData());

        loadReplies(true);
    }

    private void openAttachment(final Attachment attachment) {
        AttachmentOpener.open(getActivity(), attachment);
    }

    private UserFlower getUserFlower(int id) {
        FlowerHelper downloadHelper = this.downloadHelper;
        if (downloadHelper == null) {
            return null;
        }
        // Flowers are looked up by the id as a string. With no helper yet, there is no flower.
        return downloadHelper.getFlower("" + id);
    }

    @Override
    public void uploadAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        // Uploads are ignored until the note has editor data. Only video (29) and voice (26) are
        // uploaded.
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
        // shareHelper must already be set, and the attachment must not be null.
        return shareHelper.getLiveStatus(attachment.getCid());
    }

    @Override
    public void onStatusResult(String json) {
        statusJson = json;
        String status;
        // An empty or unparsable status reply becomes an empty status. The raw JSON is still kept
        // in statusJson.
        if (!StringUtil.isEmpty(json)) {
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

    @Override
    public void setToolbarVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    @Override
    public void onWebContentHeightChanged(int height) {
        Logger.debug("ShowNoteFragmentNew", "onWebContentHeightChanged:" + height);
    }

    public void dialPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK allows starting it
        // from a non-activity context.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void replyTo(TopicReply reply) {
        replyTo(reply, -1);
    }

    private void startScreenCast(final boolean fromUser) {
        // castState starts at -1 until the first cast result is stored.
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

    @Override
    public void onUploadWaiting(UploadAttachment attachment) {
        // Upload events carry the editor data id. Events for any other note are ignored.
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtil.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = attachment.getAttachment().getCid();
            long totalSize = 0;
            if (attachment.getAttachment().getAtt_video() != null) {
                totalSize = attachment.getAttachment().getAtt_video().getFileLength();
            } else if (attachment.getAttachment().getAtt_voice() != null) {
                totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
            }
            if (attachmentHelper2 != null) {
                attachmentHelper2.updateProgress(cid, 0, 1, 2, totalSize);
            }
        }
    }

    @Override
    public void onUploadStart(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtil.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            long totalSize = 0;
            if (attachment.getAttachment().getAtt_video() != null) {
                totalSize = attachment.getAttachment().getAtt_video().getFileLength();
            } else if (attachment.getAttachment().getAtt_voice() != null) {
                totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
            }
            // Uses a total of at least 1, so the start call never passes a zero total; progress
            // begins at 0.
            totalSize = totalSize == 0 ? 1 : totalSize;
            int progress = 0;
            onUploadProgress(attachment, progress, (int) totalSize);
        }
    }

    private void showMorePopup(final View view) {
        NoteMoreMenu menu = new NoteMoreMenu();
        menu.setOnItemClickListener(new NoteMoreMenu.OnItemClickListener() {
            @Override
            public void onReply() {
                openReplyPanel();
            }

            @Override
            public void onEdit() {
                editNote();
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
        PopupWindow popupWindow = menu.createPopup(activity);
        // Anchored to the top right, 8dp in from the edge and 64dp down.
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, DisplayUtils.dp2px(getActivity(), 8.0F),
                DisplayUtils.dp2px(getActivity(), 64.0F));
        // Registered with PopupManager so it can be dismissed along with other popups.
        PopupManager.getInstance().add(popupWindow);
    }

    private void setWebViewClient(boolean refresh) {
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new NoteWebViewClient(this, refresh));
    }

    @Override
    public void scrollWebTo(final int y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A positive direction asks whether the list can still scroll down. Once it is at
                // the bottom, the request is dropped.
                if (commentList == null || !commentList.canScrollVertically(2))
                    return;
                if (webView != null) {
                    // Web content offsets are in unscaled page units, so y is multiplied by the
                    // current zoom, e.g. y=100 at scale 2.0 gives 200 list pixels.
                    int offset = (int) (y * webView.getScale());
                    View view = (View) header.getParent();
                    // The negated parent top is how far the list has scrolled. Scrolling happens
                    // only when the target is outside the visible window. It then scrolls so the
                    // target sits mid-list: with top=-300, height=1000 and offset=2000, the list
                    // scrolls by 1200.
                    if (offset < -view.getTop() || offset > -view.getTop() + commentList.getHeight()) {
                        commentList.scrollBy(0, offset + view.getTop() - commentList.getHeight() / 2);
                    }
                }
            }
        });
    }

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
        loader.load(getActivity(), noteVideo.getResid(), noteVideo.getObjectId2());
    }

    public void loadAudioIds(String path) {
        if (attachmentHelper2 != null) {
            attachmentHelper2.getAudioTimes(path, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            // The result is parsed as a JSON array of longs. Parse failures are
                            // ignored, and values are appended to timeMarks without clearing
                            // earlier ones.
                            long audioTimeList[] = JsonHelper.getInstance().fromJson(result, long[].class);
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

    private void openNoteBook(String noteBookCid, final String noteBookName) {
        // The current account counts as the owner if either its uid or its puid matches the note's
        // creator.
        if (noteInfo != null
                && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            NoteBook noteBook = attachmentAdapter.getNoteBook(noteBookCid);
            // For the owner, a notebook cid not found locally opens the shared note list, labelled
            // with the creator's name.
            if (noteBook == null && !StringUtil.isEmpty(noteBookCid)) {
                if (StringUtil.isEmpty(noteBookCid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                intent.putExtra("noteBookName", noteInfo != null ? noteBookName + "(" + noteInfo.getCreaterName() + ")" : noteBookName);
                startActivity(intent);
            } else {
                Bundle args = new Bundle();
                args.putParcelable("noteBook", noteBook);
                FragmentStarter.start(activity, NoteBookFragment.class, args);
            }
        } else {
            // Non-owners with no notebook cid get no navigation at all.
            if (StringUtil.isEmpty(noteBookCid)) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            intent.putExtra("noteBookName", noteInfo != null ? noteBookName + "(" + noteInfo.getCreaterName() + ")" : noteBookName);
            startActivity(intent);
        }
    }

    @Override
    public void onUploadFinish(UploadAttachment attachment) {
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtil.equals(attachment.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        long totalSize = 0;
        if (attachment.getAttachment().getAtt_video() != null) {
            totalSize = attachment.getAttachment().getAtt_video().getFileLength();
        } else if (attachment.getAttachment().getAtt_voice() != null) {
            totalSize = attachment.getAttachment().getAtt_voice().getFileLength();
        }
        // A zero size is replaced by 1, so the final progress call always reports a non-zero total
        // equal to its progress.
        totalSize = totalSize == 0 ? 1 : totalSize;
        int totalProgress = (int) totalSize;

        // Reports completion before the local path is cleared and the attachment is saved.
        onUploadProgress(attachment, totalProgress, totalProgress);

        // The local file path is cleared before serialising, so the saved attachment JSON no
        // longer points at the local copy.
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
                json = JsonHelper.getInstance().toJson(att);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!StringUtil.isEmpty(json)) {
                if (attachmentHelper2 != null) {
                    attachmentHelper2.saveAttachment(json, attachment.getAttachment().getCid());
                    // Only video attachments (type 29) are pushed back into the editor with
                    // refreshVideo; voice is only saved.
                    if (attachment.getAttachment().getAttachmentType() == 29) {
                        attachmentHelper2.refreshVideo(json, attachment.getAttachment().getCid());
                    }
                }
            }
        }
    }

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
        // The comment fragment is created once and reused, so args from later calls are not
        // applied to it.
        if (childFragment == null) {
            childFragment = NoteCommentFragment.newInstance(args);
        }
        emptyView.setVisibility(View.VISIBLE);
        if (ThemeConfig.getInstance().isCustomStatusBar()) {
            StatusBarUtil.setColor(activity.getWindow(), ThemeConfig.getInstance().getStatusBarColor(), -1, true);
        } else {
            StatusBarUtil.setColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        childFragment.setReplyListener(this);
        fragmentContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets this run after state is saved, at the cost of losing the
        // transaction if the activity is restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, childFragment).commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);
        // A negative position, as passed by replyTo(reply), means no scrolling.
        if (position >= 0) {
            // The scroll waits 300 ms, giving the child fragment time to be attached before the
            // list moves.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once loading has finished, the target position is shifted down by one.
                    if (isLoadingFinished()) {
                        commentList.smoothScrollToPosition(position + 1);
                    } else {
                        commentList.smoothScrollToPosition(position);
                    }
                }
            }, 300);
        }
    }

    private String formatTime(long timeMillis) {
        // Both years use the default time zone. A time in the current year omits the year, e.g.
        // "03-14 09:05"; other years give "2019-03-14 09:05".
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String onTheYear = new SimpleDateFormat("yyyy").format(new Date(timeMillis)).toString();
        if (currentYear.equals(onTheYear)) {
            String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis)).toString();
            return time;
        } else {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis)).toString();
            return time;
        }
    }

    public void loadReplyUrl(final TopicReply reply) {
        try {
            // initLoader reuses an existing loader with the same id and ignores new args.
            // Destroying loader 6 first makes each delete request use this reply's URL.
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

    public void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        // A support fragment's request code must fit in 16 bits; 65281 does.
        startActivityForResult(intent, 65281);
    }

    private void configImagePreview(List<TopicImage> images) {
        if (images != null && !images.isEmpty()) {
            // Only the creator, matched by puid alone, may replace images; edit and options are
            // always enabled. noteInfo must be set whenever the list is non-empty.
            boolean isCreator = StringUtil.equals(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
            for (TopicImage image : images) {
                if (image != null) {
                    PreviewConfig config = image.getConfig();
                    if (config == null) {
                        // Images without a preview config get a new one, so every non-null image
                        // ends up with a config.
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

    private long readVoiceLength(File file) {
        MediaPlayer tempPlayer = new MediaPlayer();
        long length = 0;
        try {
            tempPlayer.setDataSource(file.getPath());
            tempPlayer.prepare();
            // Duration is in milliseconds and is truncated to whole seconds, e.g. 65400 ms gives
            // 65. A failed prepare leaves the length at 0.
            length = tempPlayer.getDuration() / 1000;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return length;
    }

    @Override
    public void onRefreshLayoutRefresh(NoteDetailRefreshLayout refreshLayout) {
        // The menu popup is closed before reloading, so it is not left over stale content.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        refreshDetail();
    }

    private void onScreenCastResult(int state, boolean fromUser) {
        // State 2 is not stored. It ends casting only when the request did not come from the user.
        if (state == 2) {
            if (!fromUser) {
                exitScreenCast();
            }
        } else {
            // Other states are kept both locally and in the shared cast manager, so the next
            // request passes the last known state.
            castState = state;
            ClassCastScreenManager.getInstance().setCastState(castState);
        }
        // The cast UI is refreshed for every result, including state 2.
        refreshScreenCastState();
    }
}
