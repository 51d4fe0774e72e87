package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import e.f.a.a.a.c_2;
import lib.ContentCallback;
import lib.share.ShareHelper;
import lib.editor.AttachmentHelper;
import lib.editor.ShareCallback;
import base.ui.StatusBarHelper;
import base.theme.ThemeManager;
import base.log.LogUtils;
import app.note.data.NoteRepository;
import app.note.data.NotebookRepository;
import app.note.event.NoteRefreshEvent;
import app.note.event.NoteUpdateEvent;
import app.note.widget.DragTouchHelper;
import app.base.BaseFragment;
import app.reply.ReplyListener;
import app.toolbar.ToolbarHelper;
import app.presenter.DetailPresenter;
import app.callback.UpdateCallback;
import common.listener.PositionListener;
import app.cache.TempDataCache;
import app.notecache.NoteCache;
import app.util.ImageUtils;
import app.util.NoteMapper;
import app.image.LocalImageStore;
import app.constant.NoteConstants;
import util.json.JsonSerializer;
import util.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener,
        ShareCallback, ShareHelper.ShareListener, ReplyListener, c_2.m_2, NoteDetailRefreshLayout.RefreshListener, ToolbarHelper.ToolbarListener {

    @Override
    public void onImagesSelected(List<String> selectedImgs, int position) {
        previewImages(position, selectedImgs);
    }

    /**
     * Does nothing while there is no reply adapter.
     */
    public class AdapterUpdateListener implements UpdateCallback {
        @Override
        public void onUpdate() {
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    private void startNoteEdit(int pos, Note currentNote) {
        // A missing note, or one with edit status 2, is not opened.
        if (currentNote == null || (currentNote != null && currentNote.getEditStatus() == 2)) {
            return;
        }
        Intent intent = null;

        intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        intent.putExtra("noteId", currentNote.getCid());
        intent.putExtra("focusPosition", shareUrl);
        intent.putExtra("isPersonGroupDynamic", isGroupDynamic);

        // Group and sync modes pass the page mode on, and sync mode also needs noteSyncUrl. Other
        // modes send no mode extra.
        if (pageMode == NoteConstants.MODE_GROUP) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
        }
        if (pageMode == NoteConstants.MODE_SYNC) {
            intent.putExtra(NoteConstants.EXTRA_MODE, pageMode);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);

        // Both note editor launch paths use request code 65284; teach and lesson plans use 65286.
        startActivityForResult(intent, 65284);
    }

    // 打开编辑页面：教案、课程计划或普通笔记
    private void editNote(int position, String content) {
        // Taps less than one second apart are dropped, and read-only entry never opens an editor.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        if (entryMode == NoteConstants.MODE_READ_ONLY) {
            return;
        }
        LogUtils.debug("editNote",
                "location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX="
                + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY="
                + recyclerView.getScrollY() + "---" + recyclerView.getY());
        // Teach plans take precedence over lesson plans, and both over the plain note. Each plan
        // branch returns after launching its editor.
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
            intent.putExtra("focusPosition", shareUrl);
            intent.putExtra(NoteConstants.EXTRA_MODE, NoteConstants.MODE_TEACH_PLAN);
            if (screenLocation != null) {
                intent.putExtra("list_tools", screenLocation);
            }
            TeachPlan plan = teachPlanData.getPlan();
            // The teach plan reaches the editor as a note whose id is planNoteId, passed through
            // TempDataCache under "note" rather than as an extra.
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
            startActivityForResult(intent, 65286);
            shareUrl = null;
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
            intent.putExtra("classtime", screenLocation);
            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", shareUrl);
            intent.putExtra(NoteConstants.EXTRA_MODE, NoteConstants.MODE_LESSON_PLAN);
            if (screenLocation != null) {
                intent.putExtra("list_tools", screenLocation);
            }
            if (!StringUtils.isBlank(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                Note note = new Note();
                note.setTitle(lessonPlan.getName());
                // Lesson plans get a new random id on every edit, so the cached note never reuses
                // a previous id.
                note.setCid(UUID.randomUUID().toString());
                EditorData data = new EditorData();
                data.setId(note.getCid());
                data.setContent(lessonPlan.getTeachPlanContent());
                data.setTitle(lessonPlan.getName());
                note.setEditorData(data);
                note.setIsRtf(1);
                TempDataCache.getInstance().put("note", note);
            }
            startActivityForResult(intent, 65286);
            shareUrl = null;
            return;
        }
        if (useNewEditor) {
            // Edits within 500 ms of lastLoadedTime are ignored, as are taps while the web view is
            // busy.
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
        // shareUrl travels as focusPosition and is cleared after each launch, so it applies to one
        // edit only.
        shareUrl = null;
    }

    private void openFriendValidation(String uid, boolean isVerify) {
        ValidateFriendActivity.startForResult(activity, 65446, uid, isVerify);
    }

    public int entryMode;
    public boolean loadedOnce;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public View loadingView;
    public DragTouchHelper attachmentListPresenter;
    public RelativeLayout rootLayout;
    public PowerfulRecyclerView recyclerView;
    public View bottomBar;
    public View emptyView;
    public NoteCommentAdapter replyAdapter;
    public List<TopicReply> replies;
    public List<Parcelable> listItems;
    public TextView commentHintView;
    public AppCompatTextView titleView;
    public ImageView avatarView2;
    public TextView commentCountView;

    public NoteDetailWebView webView;

    public NoteRepository noteAdapter;
    public NoteInfo noteInfo;
    public NoteReplyOrder replyOrder;

    public FrameLayout fragmentContainer;
    public NoteAdapter childFragment;
    public TextView hintView;

    public String courseName;
    public String classId;
    public int role;
    public String editorName;
    public int pageNumber = 1;
    public int currentPage2 = 1;
    public int commentMode = 1;
    public View headInfo;
    public DetailPresenter presenter;
    public Handler handler;

    public int[] screenLocation;
    public String courseKey;
    public LessonPlan lessonPlan;
    public String teachPlanId;
    public TeachPlanData teachPlanData;
    public String planNoteId;
    public int loadType;
    public String noteId;
    public String shareUrl;
    public String noteSyncUrl;
    public String contentHtml;
    public int pageNum;
    public int pageMode;
    public int replyId;
    public TopicReply replyTarget;
    public TopicReply editingReply;
    public boolean isLoadingMore = false;
    public boolean isGroupDynamic = false;
    public boolean useNewEditor = false;
    public long lastLoadedTime = 0L;

    public PositionListener positionListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position) {
            setCurrentPosition(NoteDetailFragment.this, position);
            refreshList(NoteDetailFragment.this);
        }
    };

    public boolean isVideoNote;
    public Attachment videoAttachment;

    /**
     * 打开编辑页面
     *
     * @param position
     * @param currentNote
     */
    private void openNoteEditor(int position, Note currentNote) {
        // currentNote and noteInfo must be non-null. Video notes open the video editor with the
        // same extras.
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (isVideoNote) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", position);
        // The note itself goes through TempDataCache under "note"; the intent carries only flags
        // and the position.
        TempDataCache.getInstance().put("note", currentNote);
        intent.putExtra("isCooperateNote", currentNote.getCategory() == 1);
        // Category 1 marks a cooperative note. Its folder cannot be changed, and the notebook name
        // is used as the editor name.
        if (noteInfo.getCategory() == 1) {
            // 修改协同笔记移动笔记到文件夹
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }
        intent.putExtra("videoAttachment", videoAttachment);
        intent.putExtra("focusPosition", shareUrl);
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
        startActivityForResult(intent, 65284);
    }

    /**
     * Returns the list index of the first TopicReply whose id equals replyId, or -1 if none
     * matches. The index counts every item, replies or not.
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
        // and courseName is non-blank. An unknown notebook leaves the title as it is.
        boolean mine = TextUtils.equals(uid, AccountManager.getInstance().getLoginInfo().getUid())
                || TextUtils.equals(puid, AccountManager.getInstance().getLoginInfo().getPuid());
        if (!mine || StringUtils.isBlank(courseName)) {
            return;
        }
        NoteBook notebook = NotebookRepository.getInstance(activity).getNotebook(notebookId);
        if (notebook != null) {
            titleView.setText(notebook.getName());
        }
    }
    public String courseId;

    /**
     * Nothing happens when no temporary attachment can be built. Otherwise the temporary fields
     * are cleared once the attachment moves into the list, and only a note owned by the logged-in
     * user is saved.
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
            if (StringUtils.isEqual(curNote.getUserId(),
                    AccountManager.getInstance().getLoginInfo().getUid())) {
                noteAdapter.saveNote(curNote);
            }
        }
    }

    private void replaceLocalImages(List<TopicImage> imgs) {
        if (imgs != null && !imgs.isEmpty()) {
            // Images are walked from the last to the first. Only entries with a local path are
            // saved to the local image store under a fresh random code and swapped into the editor
            // at their position.
            for (int i = imgs.size() - 1;i >= 0;i--) {
                TopicImage img = (TopicImage)imgs.get(i);
                String localPath = img.getLocalPath();
                if (!StringUtils.isEmpty(localPath)) {
                    // Without an editor helper the image is only logged, not replaced.
                    if (attachmentHelper2 != null) {
                        String cid = UUID.randomUUID().toString();
                        NoteImage tempImg = new NoteImage();
                        tempImg.setCode(cid);
                        tempImg.setLocalPath(localPath);
                        LocalImageStore.getInstance(getContext()).save(tempImg);
                        Uri localUri = Uri.fromFile(new File(localPath));
                        int[] is = ImageUtils.getImageSize(localPath);
                        int orientation = ImageUtils.getRotation(localPath);
                        int oriWidth = is[0];
                        int oriHeight = is[1];
                        int realWidth = -1;
                        int realHeight = -1;
                        // Rotations of 90 or 270 swap the sides. For example, a 4000x3000 file
                        // rotated 90 is stored as 3000 wide and 4000 high.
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
                        attachmentHelper2
                                .replaceImage(localUri.toString(), tempImg.getCode(), img.getPosition(),
                                        realWidth,
                                        realHeight);
                    }
                    LogUtils.debug("HtmlEditor", "已替换的图片：" + img.getPosition() + "，" + localPath);
                }
            }
            // Content is read back once, after every replacement has been sent.
            attachmentHelper2.getContent(new ContentCallback() {

                @Override
                public void onSuccess(final String... params) {
                    // params[4] becomes both the note content and the editor note content, and
                    // params[1] the editor content. The note is then marked with edit status 1 and
                    // written to the note cache.
                    if (params != null) {
                        NoteInfo note = getNoteInfo(NoteDetailFragment.this);
                        note.setContent(params[4]);
                        getNoteInfo(NoteDetailFragment.this).getEditorData()
                                .setNoteContent(params[4]);
                        getNoteInfo(NoteDetailFragment.this).getEditorData()
                                .setContent(params[1]);
                        getNoteInfo(NoteDetailFragment.this).setEditStatus(1);
                        NoteCache.getInstance().update(getNoteInfo(NoteDetailFragment.this));

                        // The note sent with the update event carries the plain text from
                        // ContentItems and the images found in the content.
                        final NoteInfo nf = (NoteInfo) NoteMapper
                                .copy(getNoteInfo(NoteDetailFragment.this));
                        ContentItems ci = new ContentItems(getHostActivity(NoteDetailFragment.this));
                        ci.setContentText(nf.getContent());
                        nf.setContent(ci.getTxtContentText());
                        nf.setImgs(ci.getNoteImages());
                        // The event is posted through the fragment's handler rather than from
                        // inside the callback.
                        getHandler(NoteDetailFragment.this).post(new Runnable() {

                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NoteUpdateEvent(nf, false));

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
     * Returns null for a null note.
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
            // At most five image thumbnails go into the resource. Eight images give the first
            // five, as a view of the list.
            if (imgList.size() > 5) {
                resNote.setImgs(imgList.subList(0, 5));
            } else {
                resNote.setImgs(imgList);
            }
            String title = info.getNoteTitle(activity);
            resNote.setTitle(StringUtils.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(info.getShareUrl());

            Resource resource = new Resource();
            resource.setKey(info.getCid());
            resource.setCataid("100000021");

            String content = "";
            // If serialization throws, the resource is still returned, with empty content.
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
     * reply page is then reloaded from position 0 around the chosen id.
     */
    private void setReplyTarget(TopicReply reviewTo, int selection) {
        replyTarget = reviewTo;
        String hint = "回复 " + reviewTo.getCreater_name();
        commentCountView.setHint(hint);
        if (isEditingReply) {
            setCollapsed(false);
            contentHtml = null;
            editingReply = null;
        }
        contentHtml = null;
        updateReplyPage(selection);
    }

    private void updateReplyPage(int reviewId) {
        int position = 0;
        loadReplies(position, reviewId);
    }

    public boolean isEditingReply;

    @Override
    public void onLiveStatus(String code, LiveStatus liveStatus) {
        if (attachmentHelper2 != null) {
            String liveStr = "";
            try {
                liveStr = JsonSerializer.getInstance().toJson(liveStatus);
            } catch (Exception ex) {
            }
            // A failed or blank serialization sends no live-status update.
            if (!StringUtils.isBlank(liveStr)) {
                attachmentHelper2.updateLiveStatus(code, liveStr);
            }
        }
    }

    @Override
    public void onUploadAttachment(UploadAttachment attachmentData) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            Attachment att = null;
            // Uploads for other notes are ignored. Only attachments whose id matches the open
            // note's editor data are reported.
            if (StringUtils.isEqual(attachmentData.getId(), noteInfo.getEditorData().getId())) {
                att = attachmentData.getAttachment();
                String attCode = att.getCid();
                long len = 0;
                // The length comes from the video, else from the voice file, else stays 0.
                if (att.getAtt_video() != null) {
                    len = att.getAtt_video().getFileLength();
                } else if (att.getAtt_voice() != null) {
                    len = att.getAtt_voice().getFileLength();
                }
                if (attachmentHelper2 != null) {
                    attachmentHelper2.updateUploadProgress(attCode, 0, 1, 0, len);
                }
            }
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment attachmentData, int totalSize, int transferredSize) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            Attachment att = null;
            if (StringUtils.isEqual(attachmentData.getId(), noteInfo.getEditorData().getId())) {
                att = attachmentData.getAttachment();
                String attCode = att.getCid();
                reportProgress(attCode, totalSize, transferredSize);
            }
        }
    }

    private void reportProgress(String code, int totalSize, int transferredSize) {
        if (attachmentHelper2 != null) {
            attachmentHelper2.updateUploadProgress(code, totalSize, transferredSize, 1, transferredSize);
        }
    }

    public ArrayList<Long> noteIdList = new ArrayList<>();//笔记id列表

    @Override
    public void restoreState(Bundle savedInstanceState) {

        // Any child fragment is removed and its container hidden before reply state is restored.
        // commitAllowingStateLoss lets this run even after the fragment's state has been saved.
        if (childFragment != null) {
            getChildFragmentManager().beginTransaction().remove(childFragment)
                    .commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);

        childFragment = null;
        emptyView.setVisibility(View.GONE);
        if (ThemeManager.getInstance().hasCustomStatusBar()) {
            StatusBarHelper.setStatusBar(activity.getWindow(), ThemeManager.getInstance().getStatusBarColor(), -1, true);
        } else {
            StatusBarHelper.setStatusBar(activity.getWindow(), -1, true);
        }
        bottomBar.setVisibility(View.VISIBLE);

        // A null bundle resets the reply box. Otherwise the bundle must carry the reply just
        // written under "reply". When noteInfo is null or no reply was saved, the method returns
        // early, so initAdapter, the refresh event and updateReplyHint are all skipped.
        if (savedInstanceState == null) {
            commentCountView.setHint(getString(R.string.reply_note_hint));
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
            // A pending edit takes priority over a new reply. The saved text, images, update text
            // and mentions are copied into the reply being edited, and nothing is added to the
            // list.
            if (editingReply != null) {
                editingReply.setContent(replyBack.getContent());
                editingReply.setImg_data(replyBack.getImg_data());
                editingReply.setUpdateText(replyBack.getUpdateText());
                editingReply.setAtTo(replyBack.getAtTo());
                // Attachments are only overwritten when the saved reply has at least one, so an
                // empty saved list never clears the images already on the reply.
                if (replyBack.getAttachment() != null && replyBack.getAttachment().size() > 0) {
                    editingReply.setAttachment(replyBack.getAttachment());//编辑回复时保存图片
                }
                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                }
                commentCountView.setHint(getString(R.string.reply_note_hint));
                editingReply = null;
                replyTarget = null;
            } else {
                if (replyTarget != null) {
                    TopicReply reviewTo = null;
                    TopicReply matched = null;
                    // Replies are two levels deep. The target is looked for among top-level
                    // replies and then in each one's second_data. The new reply always goes under
                    // the top-level reply that holds the target.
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

                        // Replying to a second-level reply records whom it answers, taken from the
                        // target's creator. Replying to a top-level reply leaves replyTo unset.
                        if (!matched.equals(reviewTo)) {
                            TopicReply oppisteReply = new TopicReply();
                            oppisteReply.setReplyToUid(replyTarget.getCreater_id());
                            oppisteReply.setReplyToPuid(replyTarget.getCreaterPuid());
                            oppisteReply.setReplyToName(replyTarget.getCreater_name());
                            replyBack.setReplyTo(oppisteReply);
                        }
                        List<TopicReply> secondReviews = reviewTo.getSecond_data();
                        if (secondReviews == null) {
                            secondReviews = new ArrayList<TopicReply>();
                            reviewTo.setSecond_data(secondReviews);
                        }
                        secondReviews.add(replyBack);
                    }
                } else {
                    // A reply with no target is top-level, marked by parent id -1. With order 0 it
                    // is appended at the end, otherwise inserted at the front, so it sits where
                    // the current sort order puts it.
                    replyBack.setParent_id(-1);
                    if (replyOrder.getOrders() == 0) {
                        replies.add(replyBack);
                    } else {
                        replies.add(0, replyBack);
                    }
                }

                // Only top-level replies raise pageNum and the note's reply count; nested replies
                // leave both unchanged. This check must run before replyTarget is cleared below.
                if (replyTarget == null) {
                    pageNum++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                buildHeader(false);
                replyTarget = null;
                commentCountView.setHint(getString(R.string.reply_note_hint));

                // Footer and sort controls are only reworked once currentPage2 has reached
                // commentMode.
                if (currentPage2 >= commentMode) {
                    if (replies.size() == 0) {
                        replyAdapter.setShowSort(false);
                        if (noteInfo.getPraise_users() == null
                                || noteInfo.getPraise_users().isEmpty()) {
                            replyAdapter.setPraiseVisibility(View.GONE);
                        }
                        attachmentListPresenter.setText("");
                        attachmentListPresenter.setVisible(false);
                        replyAdapter.setShowFooter(false);
                    } else {
                        attachmentListPresenter.setText(getString(
                                R.string.topiclist_code_thatall));
                        // The 200 ms delay lets the list lay out first. If it can scroll either
                        // way, the footer is hidden; otherwise it is shown.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (getCommentList(NoteDetailFragment.this)
                                        .canScrollVertically(1) || getCommentList(
                                        NoteDetailFragment.this)
                                        .canScrollVertically(-1)) {
                                    getOperationHelper(NoteDetailFragment.this).setVisible(false);
                                    getReplyAdapter(NoteDetailFragment.this).setShowFooter(false);
                                } else {
                                    getReplyAdapter(NoteDetailFragment.this).setShowFooter(true);
                                }
                            }
                        }, 200);

                        // Sorting is offered only from two replies up.
                        if (replies.size() == 1) {
                            replyAdapter.setShowSort(false);
                        } else {
                            replyAdapter.setShowSort(true);
                        }
                    }
                }
                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                }
            }
            initAdapter();
            EventBus.getDefault().post(new NoteRefreshEvent(noteInfo, true));
        }
        updateReplyHint();
    }

    public AttachmentHelper attachmentHelper2;
}
