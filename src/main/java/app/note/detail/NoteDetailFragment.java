package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import app.ApiUrls;
import app.base.BaseFragment;
import app.common.RefreshManager;
import app.common.util.ImagePaths;
import app.common.util.NoteActionHelper;
import app.common.view.AttachmentViewHelper;
import app.note.NoteChangeNotifier;
import app.note.api.NoteDeleteApi;
import app.note.api.NoteEditApi;
import app.note.api.NoteExportApi;
import app.note.data.NoteRepository;
import app.note.data.NotebookRepository;
import app.note.event.NoteClosedEvent;
import app.note.event.NoteUpdatedEvent;
import app.note.helper.DragTouchHelper;
import app.reply.ReplyListener;
import app.resource.listener.OnUpdateListener;
import base.model.ApiResource;
import base.net.NetworkUtils;
import core.StringCallback;
import core.attachment.AttachmentHelper;
import core.attachment.ShareCallback;
import core.share.ShareHelper;
import e.f.a.a.a.c_2;
import util.common.ActivityUtils;
import util.common.StringUtil;
import util.common.ToastUtils;
import util.json.JsonSerializer;
import util.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记详情
 */
public class NoteDetailFragment extends BaseFragment implements NoteCommentAdapter.ItemActionListener, ShareCallback,
        ShareHelper.ShareListener, ReplyListener, c_2.m_2,
        NoteDetailRefreshLayout.RefreshCallback, NoteActionHelper.Callback {

    private static final int FILE_CAPTURE_REQUEST = 65283;

    /**
     * The detail and replies requests use separate loader ids so one never replaces the other.
     */
    private static final int REQUEST_LOAD_NOTE_DETAIL = 0x0f;

    private static final int REQUEST_LOAD_NOTE_REPLIES = 0x0e;

    public int maxReplyCount;
    public String shareUrl;
    public NoteReplyOrder replyOrder;
    public boolean isCreator;
    public ActionView actionView2;
    public boolean isEditable;
    public int floorCount;
    public ActionView missionControlAction;
    public NoteRepository noteRepository;
    public AppCompatTextView titleView;
    public NotebookRepository notebookRepository;
    public String lessonPlanId;
    public View bottomBar;
    public LessonPlan lessonPlan;
    public TextView replyCountView;
    public RelativeLayout rootLayout;
    public Button btnLeft;
    public ImageView avatarView;
    public TextView tipView;
    public Button btnRight;
    public View dividerView;
    public ImageView avatarView2;
    public View headerView;
    public TextView praiseCountView;
    public NoteContentAdapter contentAdapter;
    public AttachmentViewHelper attachmentHelper;
    public View footerView;
    public String teachPlanId;
    public TextView noReplyTextView;
    public String courseName;
    public int scrollOffset;
    public TextView replyTipView;
    public int currentPage;
    public Attachment videoAttachment;
    public ScreenCastController screenCastController;
    public Activity activity;
    public AttachmentHelper attachmentHelper2;
    public LoaderManager loaderManager;
    public NoteInfo noteInfo;
    public String noteId;
    public Handler handler;
    public List<Parcelable> selectedItems;
    public List<TopicReply> replies;
    public View loadingView;
    public View emptyView2;
    public TextView titleText;
    public TeachPlanData teachPlanData;
    public int[] screenLocation;
    public RelativeLayout bottomBar2;
    public PowerfulRecyclerView recyclerView;
    public int replyTotal;
    public NoteCommentAdapter replyAdapter;
    public TopicReply replyTarget;
    public NoteDetailRefreshLayout refreshLayout;
    public int targetFloor;
    public DragTouchHelper attachmentListPresenter;
    public int replyPage;
    public PopupWindow popupWindow;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean isRefreshing = false;
    public ClickHandler attachmentCache = new ClickHandler();
    public boolean isLoadingDetail = false;
    public boolean isFromShare = false;
    public boolean isLoadingReplies = false;
    public boolean isReordering = false;
    public boolean hasMoreReplies = true;
    public int pageSize = 0;
    public boolean hasAttachment = false;
    public int currentPage2 = 1;
    public int commentMode = 1;
    public int pageMode = 1;
    public boolean isFromReply = false;
    public boolean isReplyLoaded = false;
    // 当前播放语音的附件id
    public String playingVoiceId = null;
    public boolean teachPlanHandled = true;

    public class AdapterUpdateListener implements OnUpdateListener {

        @Override
        public void onUpdate() {
            // The listener can fire before the reply adapter exists.
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements TaskCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            // The loading flag is set before the notifier is told, so listeners see the syncing
            // state.
            setLoadingFlag(NoteDetailFragment.this, true);
            NoteChangeNotifier.b().a(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object data) {

        }

        @Override
        public void onPostExecute(Object data) {
            // Refresh, change notification and NoteUpdatedEvent happen only for result 1. The
            // loading flag is cleared and its state re-broadcast whatever the result.
            if (((TData) data).getResult() == 1) {
                RefreshManager.b().a();
                NoteChangeNotifier.b().a(getNoteInfo(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdatedEvent(getNoteInfo(NoteDetailFragment.this), false));
            }
            setLoadingFlag(NoteDetailFragment.this, false);
            NoteChangeNotifier.b().a(isSyncing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNoteInfo(NoteDetailFragment.this));
        }
    }

    private void sortTopicReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> c = new Comparator<TopicReply>() {
            public int compare(TopicReply arg0, TopicReply arg1) {
                // Unpinned replies (top 0 on both sides) are ordered by create_time. Orders 0 puts
                // older ones first and any other value puts newer ones first.
                if (arg0.getTop() == arg1.getTop() && arg0.getTop() == 0) {
                    if (replyOrder.getOrders() == 0) {
                        return arg0.getCreate_time() >= arg1.getCreate_time() ? 1 : -1;
                    } else {
                        return arg0.getCreate_time() < arg1.getCreate_time() ? 1 : -1;
                    }
                } else {
                    // Where either reply has a non-zero top, the one with the larger top value
                    // comes first, so pinned replies stay ahead of unpinned ones.
                    return arg0.getTop() <= arg1.getTop() ? 1 : -1;
                }
            }
        };
        Collections.<TopicReply>sort(replies, c);
    }

    private void showReplyProgress() {
        replyAdapter.l(true);
    }

    /**
     * 切换评论排序
     */
    private synchronized void toggleReplyOrder() {
        replyAdapter.l(false);
        actionView2.setEnabled(false);

        replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
        replyAdapter.w(replyOrder.getOrders());
        // Reversing in memory is only valid when every reply is already held: the loaded count
        // plus the offset of the page before the target floor must equal replyTotal. Otherwise the
        // paging state goes back to page 1 and the list is reloaded in the new order.
        if ((replies == null || replies.isEmpty()) || (replies.size() + getPrevPageOffset() != replyTotal && currentPage2 != commentMode)) {
            replies.clear();
            replyTotal = 0;
            currentPage2 = 1;
            // currentPage2 and commentMode are both reset to 1. The check above treats the pages
            // as complete once they are equal.
            commentMode = 1;
            pageMode = 1;
            isReordering = true;
            replyAdapter.l(true);
            actionView2.setEnabled(true);
            loadReplyPage();
            return;
        }
        // All replies are loaded here, so flipping the existing list gives the same result as
        // reloading in the new order.
        Collections.reverse(replies);
        replyAdapter.l(true);
        actionView2.setEnabled(true);
        // Reversing only changes the replies list. The flattened item list must be rebuilt from it
        // before the adapter is notified.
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
        // Open state 0 and open state 2 each get their own message. Any other state shows the
        // dialog without a message. Confirming shares the note to chat.
        if (noteInfo.getOpenedState() == 0) {
            dialog.d(getString(com.elnoren.mobile.R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.d(getString(com.elnoren.mobile.R.string.pcenter_notes_share_limit_message));
        }
        dialog.a(com.elnoren.mobile.R.string.cancel, null);
        dialog.c(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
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
        customerDialog.d(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .c(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sets the cast flag to false.
                        setCastFlag(NoteDetailFragment.this, false);
                    }
                }).a(com.fanzhou.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * 显示教案提示
     */
    private void showTeachPlanDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.d(getResources().getString(com.elnoren.mobile.R.string.course_teacher_plan_tips));
        dialog.a(getResources().getString(com.elnoren.mobile.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons set the cancel flag. Cancel leaves the screen, and the other button
                // clears the redirect flag and starts the open-class task.
                setCancelFlag(NoteDetailFragment.this, true);
                getActivity().onBackPressed();
            }
        });
        dialog.c(getResources().getString(com.elnoren.mobile.R.string.common_go_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCancelFlag(NoteDetailFragment.this, true);
                setRedirectFlag(NoteDetailFragment.this, false);
                triggerOpenClassTask(NoteDetailFragment.this);
            }
        });
        dialog.show();
    }

    /**
     * 拍照回复
     */
    private void takePhotoForReply() {
        // A new comment (no replyTarget) may hold up to 9 images, and a reply to a comment up to
        // 3. The check runs before a capture is started.
        if (replyTarget == null) {
            if (selectedImages.size() >= 9) {
                ToastUtils.d(activity, "评论最多只能添加9张图片");
                return;
            }
        } else {
            if (selectedImages.size() >= 3) {
                ToastUtils.d(activity, "回复评论最多只能添加3张图片");
                return;
            }
        }

        String filePath;
        // The current time in milliseconds gives each capture its own file name. The parent
        // directory is created if missing so the camera app can write there.
        filePath = ImagePaths.a() + System.currentTimeMillis() + ".jpg";
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The authority must match a FileProvider declared for this application id, or
        // getUriForFile throws. The result returns under FILE_CAPTURE_REQUEST.
        Uri uri = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, FILE_CAPTURE_REQUEST);
    }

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
            // With a staggered grid, only the first span's positions are used.
            lastVisibleItem = lastVisibleItems[0];
            firstVisibleItem = firstVisibleItems[0];
        }
        // The list is already at the top, so there is nothing to scroll.
        if (firstVisibleItem == 0) {
            return;
        }
        // From far down, it first jumps to position 10 so the smooth scroll only has to cover a
        // short distance.
        if (lastVisibleItem > 10) {
            recyclerView.scrollToPosition(10);
        }
        // The smooth scroll is delayed by 20 ms so it starts after the jump above has been laid
        // out.
        recyclerView.postDelayed(() -> {
            getCommentList(NoteDetailFragment.this).smoothScrollToPosition(0);
        }, 20);
        avatarView.setVisibility(View.GONE);

    }

    private void loadAttachmentsFromJson() {
        if (attachmentHelper2 == null) {
            return;
        }
        attachmentHelper2.c(new StringCallback() {
            @Override
            public void a(final String fileJson) {
                if (!StringUtil.h(fileJson)) {
                    try {
                        // The callback string is wrapped in brackets and parsed as a JSON array.
                        // An empty result leaves the share helper untouched, and a parse exception
                        // is dropped.
                        final List<Attachment> attachments = Attachment.getAttachmentsFromJson("[" + fileJson + "]");
                        if (attachments == null || attachments.isEmpty()) {
                            return;
                        }
                        getHandler(NoteDetailFragment.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getShareHelper(NoteDetailFragment.this).a(attachments);
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    private void syncVoicePlayState() {
        // Runs only while the fragment is resumed.
        if (!isResumed()) {
            return;
        }
        Attachment attachment = VoiceHelper.g().a();
        if (attachment == null) {
            return;
        }
        String cid = attachment.getCid();
        // In player state 1, a different id remembered earlier is passed to the helper before cid.
        // playingVoiceId then becomes cid. In any other state cid is passed and the remembered id
        // is cleared.
        if (VoiceHelper.g().b() == 1) {
            if (!StringUtil.h(playingVoiceId) && !StringUtil.a(playingVoiceId, cid)) {
                if (attachmentHelper2 != null) {
                    attachmentHelper2.c(playingVoiceId);
                    attachmentHelper2.a(playingVoiceId);
                }
            }
            if (attachmentHelper2 != null) {
                attachmentHelper2.i(cid);
            }
            playingVoiceId = cid;
        } else {
            if (attachmentHelper2 != null) {
                attachmentHelper2.c(cid);
                attachmentHelper2.a(cid);
            }
            playingVoiceId = null;
        }
    }

    private void loadNoteReplies() {
        if (noteInfo == null) {
            return;
        }
        // A previous replies loader is destroyed before the new request starts.
        loaderManager.destroyLoader(REQUEST_LOAD_NOTE_REPLIES);
        String uid = AccountManager.E().g().getUid();
        // Requests the first page of 3 entries for object type 9, with noteId as the receiver.
        int objecttype = 9;
        String receverUid = noteId;
        int pager = 1;
        int size = 3;
        String url = ApiUrls.b(uid, objecttype + "", receverUid, pager, size);
        new RewardListTask().execute(url);
    }

    private void resetTopicReplyItems() {
        removeReplyItems();
        addReplyItems();
    }

    // 定位楼层所在页之前的条数（正序，每页20条）
    private int getPrevPageOffset() {
        if (targetFloor - 1 <= 0) {
            return 0;
        }
        // Integer division rounds down to a whole page of 20. Example: targetFloor 45 gives 44 /
        // 20 * 20 = 40 entries before its page. Floors 1 and below give 0.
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
        // A target at or past the last floor lies on the first page of the descending order, so
        // the offset is 0.
        if (targetFloor + 1 > floorCount) {
            return 0;
        }
        // With descending order the target floor is counted from the end. Example: floorCount 100
        // and targetFloor 30 give 71 / 20 * 20 = 60 entries before its page.
        return (floorCount - targetFloor + 1) / 20 * 20;
    }

    // 评论及其二级回复的总条数
    private int countReplyItems() {
        // Counts one item per reply plus its second-level replies. This matches the number of
        // entries addReplyItems adds.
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

    private void updateDraftVisibility() {
        NoteEditApi.b(activity, noteInfo.getCid(), null, AccountManager.E().g().getPuid(),
                new Observer<ApiResource<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<HashMap<String, Integer>>> listLiveData) {
                        // Only a successful response with result 1 changes state. It resets
                        // hasEdit to 0 and stores the serialized header info in the helper.
                        if (listLiveData.d()) {
                            TData<HashMap<String, Integer>> result = listLiveData.c;
                            if (result != null && result.getResult() == 1) {
                                if (getHeadInfo(NoteDetailFragment.this) != null) {
                                    getHeadInfo(NoteDetailFragment.this).setHasEdit(0);
                                    String data = JsonSerializer.a().a(getHeadInfo(NoteDetailFragment.this));
                                    if (!StringUtil.h(data)) {
                                        attachmentHelper2.g(data);
                                    }
                                }
                                // The draft hint is shown only for category 1 notes that have a
                                // non-empty draft cid. In every other case it is hidden.
                                if (getNoteInfo(NoteDetailFragment.this) != null
                                        && getNoteInfo(NoteDetailFragment.this).getCategory() == 1
                                        && !StringUtil.h(getNoteInfo(NoteDetailFragment.this).getDraftCid())) {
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
        if (selectedItems != null && !selectedItems.isEmpty()) {
            // Iterates from the end so that removing an item does not shift indexes that have not
            // been visited yet.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (selectedItems.get(i) instanceof TopicReply) {
                    selectedItems.remove(i);
                }
            }
        }
    }

    private void deleteNote() {
        Note note = noteInfo;
        if (note == null) {
            return;
        }
        NoteDeleteApi.a(activity,
                note.getCid(), false, new Observer<ApiResource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<String>> listLiveData) {
                        if (!listLiveData.c()) {
                            if (listLiveData.d()) {
                                TData<String> result = listLiveData.c;
                                // On success the host returns RESULT_OK with the deleted note's
                                // cid under "noteCid" and then finishes.
                                if (result.getResult() == 1) {
                                    Intent intent = new Intent();
                                    intent.putExtra("noteCid", getNoteInfo(NoteDetailFragment.this).getCid());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                } else {
                                    String errorMsg = result.getErrorMsg();
                                    // A generic message is shown when the server gives no error
                                    // text.
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = "删除失败,请稍后重试";
                                    }
                                    ToastUtils.d(activity, errorMsg);
                                }
                            } else if (listLiveData.a()) {
                                ToastUtils.d(activity, "删除失败,请稍后重试");
                            }
                        }
                    }
                });
    }

    private void loadNoteDetail() {

        // A note opened with teach plan data is not loaded from here.
        if (teachPlanData != null) return;

        Note note = noteRepository.a(noteId);
        if (note != null) {
            noteRepository.c(note);
        }
        // An attachment flag or no network both close the screen, after posting NoteClosedEvent so
        // listeners learn the note was closed.
        if (hasAttachment) {
            EventBus.getDefault().post(new NoteClosedEvent(noteInfo));
            activity.finish();
            return;
        }
        if (!NetworkUtils.b(activity)) {
            EventBus.getDefault().post(new NoteClosedEvent(noteInfo));
            activity.finish();
            return;
        }
        // initLoader keeps an existing loader with the same id and ignores new arguments.
        // Destroying it first makes the new url take effect.
        loaderManager.destroyLoader(REQUEST_LOAD_NOTE_DETAIL);
        String url = ApiUrls.f(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        emptyView2.setVisibility(View.GONE);
        // The loading view is shown only when isLoadingDetail is false.
        if (!isLoadingDetail) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(REQUEST_LOAD_NOTE_DETAIL, bundle, new NoteDetailLoaderCallbacks());
    }

    // 把评论及其二级回复依次加入列表数据
    private void addReplyItems() {
        // Each reply is followed directly by its second-level replies, in the order of the replies
        // list. The items are appended at the end of selectedItems, so old reply items must be
        // removed first.
        if (replies != null && !replies.isEmpty()) {
            List<Parcelable> items = new ArrayList<>();
            for (TopicReply reply : replies) {
                items.add(reply);
                if (reply.getSecond_data() != null && !reply.getSecond_data().isEmpty()) {
                    items.addAll(reply.getSecond_data());
                }
            }
            selectedItems.addAll(items);
        }
    }

    private void exportToCloudDisk() {
        NoteExportApi.a(activity, noteInfo.getCid(), "word", "1",
                new Observer<ApiResource<TData<CloudDiskFile1>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource<TData<CloudDiskFile1>> listLiveData) {
                        if (ActivityUtils.d(activity)) {
                            return;
                        }
                        // The loading view is shown for the pending state and hidden on both
                        // success and failure.
                        if (listLiveData.c()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (listLiveData.d()) {
                            loadingView.setVisibility(View.GONE);
                            TData<CloudDiskFile1> result = listLiveData.c;
                            if (result != null) {
                                if (result.getResult() == 1) {
                                    CloudDiskFile1 data = result.getData();
                                    if (data != null) {
                                        // The puid is blanked when the exported file belongs to
                                        // the current user, before the file is opened.
                                        if (StringUtil.a(data.getPuid(), AccountManager.E().g().getPuid())) {
                                            data.setPuid("");
                                        }
                                        openExportedFile(NoteDetailFragment.this, data);
                                    } else {
                                        ToastUtils.d(activity, "导出失败");
                                    }
                                } else {
                                    ToastUtils.d(activity, result.getErrorMsg());
                                }
                            } else {
                                ToastUtils.d(activity, "导出失败");
                            }
                        } else if (listLiveData.a()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.d(activity, "导出失败");
                        }
                    }
                });
    }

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
        return fragment.attachmentHelper2;
    }

    public static int getScrollOffset(NoteDetailFragment fragment) {
        return fragment.scrollOffset;
    }

    public static void callSyncVoicePlayState(NoteDetailFragment fragment) {
        fragment.syncVoicePlayState();
    }

    public static Activity getHostActivity(NoteDetailFragment fragment) {
        return fragment.activity;
    }

    public static void callShareNoteToChat(NoteDetailFragment fragment) {
        fragment.shareNoteToChat();
    }

    public static boolean isLoadingDetail(NoteDetailFragment fragment) {
        return fragment.isLoadingDetail;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(NoteDetailFragment fragment) {
        return fragment.refreshLayout;
    }

    public static View getEmptyView(NoteDetailFragment fragment) {
        return fragment.emptyView2;
    }

    public static NoteCommentAdapter getReplyAdapter(NoteDetailFragment fragment) {
        return fragment.replyAdapter;
    }

    public static TeachPlanData getTeachPlanData(NoteDetailFragment fragment) {
        return fragment.teachPlanData;
    }

    public static DragTouchHelper getAttachmentListPresenter(NoteDetailFragment fragment) {
        return fragment.attachmentListPresenter;
    }

    public static int getReplyPage(NoteDetailFragment fragment) {
        return fragment.replyPage;
    }

    public static LoaderManager getNoteLoaderManager(NoteDetailFragment fragment) {
        return fragment.loaderManager;
    }

    public static ScreenCastController getScreenCastController(NoteDetailFragment fragment) {
        return fragment.screenCastController;
    }

    public static boolean isFromShare(NoteDetailFragment fragment) {
        return fragment.isFromShare;
    }

    public static void callScrollReplyListToTop(NoteDetailFragment fragment) {
        fragment.scrollReplyListToTop();
    }

    public static void callRefreshContent(NoteDetailFragment fragment) {
        fragment.refreshContent();
    }

    public static int decrementReplyTotal(NoteDetailFragment fragment) {
        // Postfix decrement: returns replyTotal as it was before it is lowered by one.
        return fragment.replyTotal--;
    }

    public static int getMaxReplyCount(NoteDetailFragment fragment) {
        return fragment.maxReplyCount;
    }

    public static void callSortTopicReplies(NoteDetailFragment fragment) {
        fragment.sortTopicReplies();
    }

    public static AppCompatTextView getTitleView(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static boolean isEditable(NoteDetailFragment fragment) {
        return fragment.isEditable;
    }

    public static void callLoadNoteReplies(NoteDetailFragment fragment) {
        fragment.loadNoteReplies();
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

}
