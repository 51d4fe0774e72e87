package app.note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.base.BaseFragment;
import app.common.NoteSourceType;
import app.course.plan.TeachPlanData;
import app.course.widget.OptionPopup;
import app.note.NoteLoader;
import app.note.data.NoteRepository;
import app.note.event.NoteChangedEvent;
import app.note.event.NoteDeletedEvent;
import app.note.sync.NoteUploader;
import app.topic.ReplyListener;
import core.callback.ShareCallback;
import core.share.ShareHelper;
import e.f.a.a.a.c_2;
import lib.AppConfig;
import lib.callback.ResultCallback;
import lib.util.ActivityUtil;
import lib.util.HttpUtil;
import lib.util.StringUtil;
import lib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Note detail page with its reply list. Each remote call has its own loader id and callbacks
 * class: 1 loads the note, 2 the replies, 12 the reply position, 13 a praise and 15 a delete.
 */
public class NoteDetailFragment extends BaseFragment
        implements
        NoteCommentAdapter.ItemActionListener,
        ShareCallback,
        ShareHelper.ShareListener,
        ReplyListener,
        c_2.m_2,
        NoteDetailRefreshLayout.RefreshListener,
        OptionPopup.OptionListener {

    public int replyId;
    public NoteReplyOrder replyOrder;
    public boolean fromReply;
    public boolean fromShare;
    public boolean refreshPending;
    public int replyCount;
    public int maxReplyCount;
    public NoteRepository noteAdapter;
    public View bottomBar;
    public String notebookCid;
    public ImageView avatarView2;
    public TextView titleView;
    public TeachPlanData teachPlan;
    public String courseId;
    public String courseName;
    public TextView notebookView;
    public AttachmentVideoView videoView;
    public NoteHeadInfo headInfo;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public ShareHelper shareHelper;
    public String noteId;
    public String cid;
    public Handler handler;
    public String classId;
    public List<Parcelable> selectedItems;
    public String createrId;
    public View progressView;
    public TextView tipView;
    public View contentLoadingView;
    public int[] location;
    public RelativeLayout contentLayout;
    public InputMethodManager inputMethodManager;
    public int currentPage;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean hasError = false;
    public NoteDetailHelper detailHelper = new NoteDetailHelper();
    public boolean dataLoaded = false;
    public boolean loading = false;
    public int pageNumber = 1;
    public boolean refreshing = false;
    public boolean replySending = false;
    public boolean detailLoaded = false;

    /**
     * Loads the note body under id 1. On failure it falls back to the locally stored note.
     */
    public class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new NoteLoader(hostActivityOf(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // Results arriving after the host activity finished are dropped so no views are
            // touched.
            if (ActivityUtil.isFinished(hostActivityOf(NoteDetailFragment.this))) {
                return;
            }
            if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayoutOf(NoteDetailFragment.this).finishRefreshing();
            }
            // The loader is destroyed once its result arrives. A later init with id 1 then starts
            // a fresh load instead of getting this cached result again. Every callbacks class here
            // does the same with its own id.
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(1);
            setRefreshPending(NoteDetailFragment.this, true);
            if (data.getResult() == 1) {
                NoteInfo noteInfo = data.getData();
                if (noteInfo != null) {
                    setNoteInfo(NoteDetailFragment.this, noteInfo);
                    triggerShareRefresh(NoteDetailFragment.this);
                }
                setReadPersonCount(NoteDetailFragment.this, noteInfo.getReadPersonCount());
                setDetailLoaded(NoteDetailFragment.this, false);
                // Zero for either type, or any of the listed notebook, folder or floor types,
                // shows the notebook location in the tip view.
                if (openTypeOf(NoteDetailFragment.this) == 0
                        || sourceTypeOf(NoteDetailFragment.this) == 0
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_NOTEBOOK
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_SHARED_NOTEBOOK
                        || openTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FOLDER
                        || sourceTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FLOOR) {
                    // A notebook name wins. A blank name with a blank notebook cid shows the root
                    // label. A blank name with a non-blank cid leaves the text unchanged.
                    if (!StringUtil.isBlank(noteInfoOf(NoteDetailFragment.this).getNotebookName())) {
                        tipViewOf(NoteDetailFragment.this).setText(noteInfoOf(NoteDetailFragment.this).getNotebookName());
                    } else if (StringUtil.isBlank(noteInfoOf(NoteDetailFragment.this).getNotebookCid())) {
                        tipViewOf(NoteDetailFragment.this).setText("根目录");
                    }
                }

                if (AppConfig.commentCountEnabled) {
                    refreshCommentCount(NoteDetailFragment.this);
                }
                // Posted after every successful load so other screens can refresh this note.
                EventBus.getDefault().post(new NoteChangedEvent(noteInfoOf(NoteDetailFragment.this), false));
            } else {
                progressViewOf(NoteDetailFragment.this).setVisibility(View.GONE);
                contentLoadingViewOf(NoteDetailFragment.this).setVisibility(View.GONE);
                String error = data.getErrorMsg();
                if (StringUtil.isEmpty(error)) {
                    error = "笔记正文加载失败了";
                }
                // msg is read as a JSON object, and only its "deleted" flag is used.
                String msg = data.getMsg();
                if (!StringUtil.isBlank(msg)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(msg);
                        int deleted = json.optInt("deleted", 0);
                        // 服务器上已删除的笔记：通知并关闭页面
                        if (deleted == 1) {
                            ToastUtil.show(hostActivityOf(NoteDetailFragment.this), error);
                            // The deleted event needs a NoteInfo carrying the cid even when no
                            // load has ever succeeded.
                            if (noteInfoOf(NoteDetailFragment.this) == null) {
                                setNoteInfo(NoteDetailFragment.this, new NoteInfo());
                            }
                            noteInfoOf(NoteDetailFragment.this).setCid(noteCidOf(NoteDetailFragment.this));
                            EventBus.getDefault().post(new NoteDeletedEvent(noteInfoOf(NoteDetailFragment.this)));
                            hostActivityOf(NoteDetailFragment.this).finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 加载失败时使用本地笔记
                Note note = noteHelperOf(NoteDetailFragment.this).getNote(noteCidOf(NoteDetailFragment.this));
                // A local copy with edit status 2 is never shown. Any other non-zero status is
                // shown and also queued for upload with no callback.
                if (note != null && note.getEditStatus() != 2) {
                    applyNoteFor(NoteDetailFragment.this, note);
                    if (note.getEditStatus() != 0) {
                        NoteUploader.getInstance(hostActivityOf(NoteDetailFragment.this)).upload(note.getCid(), (ResultCallback) null);
                    }
                } else {
                    ToastUtil.show(hostActivityOf(NoteDetailFragment.this), error);
                }

                // Same pending, syncing and refresh reset as the end of the reply list callback,
                // only for a shared note that is still refreshing.
                if (isDetailLoaded(NoteDetailFragment.this)) {
                    setRefreshPending(NoteDetailFragment.this, true);
                    if (isFromShare(NoteDetailFragment.this) && isRefreshing(NoteDetailFragment.this)) {
                        setSyncing(NoteDetailFragment.this, false);
                        setRefreshPending(NoteDetailFragment.this, false);
                        setLoading(NoteDetailFragment.this, false);
                        if (refreshLayoutOf(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            refreshLayoutOf(NoteDetailFragment.this).finishRefreshing();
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
     * Forwards actions from the note body view to the fragment.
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
            setReplyOrder(NoteDetailFragment.this, replyOrder);
        }

        @Override
        public void onRefreshContent() {
            refreshContentView(NoteDetailFragment.this);
        }

        @Override
        public void onSyncReplies() {
            syncReplyData(NoteDetailFragment.this);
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
            // A teach plan takes precedence, and its creator is opened by puid only.
            resetInput();
            if (teachPlanDataOf(NoteDetailFragment.this) != null) {
                openLoginInfo(null, teachPlanDataOf(NoteDetailFragment.this).getPlan().getPuid());
            } else {
                openLoginInfo(noteInfoOf(NoteDetailFragment.this).getCreaterId(), noteInfoOf(NoteDetailFragment.this).getCreaterPuid());
            }
        }

        @Override
        public void onDeleteClick() {
            // Read-only notes ignore delete without showing the dialog.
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
            // A null note cannot be shared and is ignored.
            if (noteInfo == null) {
                return;
            }
            shareNote(NoteDetailFragment.this, "note", 0L, noteInfo.getCid());
        }
    }

    /**
     * Deletes the note on the server under id 15. Only on success is the page closed.
     */
    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new NoteLoader(hostActivityOf(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // Cleanup runs before the finished check so the loader and spinner are released even
            // when the activity is gone.
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(15);
            progressViewOf(NoteDetailFragment.this).setVisibility(View.GONE);
            if (ActivityUtil.isFinished(hostActivityOf(NoteDetailFragment.this))) {
                return;
            }
            if (data.getResult() == 1) {
                // The local copy is removed only when the signed-in uid equals the creator id. The
                // deleted event is posted either way.
                if (StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfoOf(NoteDetailFragment.this).getCreaterId())) {
                    noteHelperOf(NoteDetailFragment.this).delete(noteInfoOf(NoteDetailFragment.this));
                }
                EventBus.getDefault().post(new NoteDeletedEvent(noteInfoOf(NoteDetailFragment.this)));
                hostActivityOf(NoteDetailFragment.this).finish();
            } else {
                String message = data.getErrorMsg();
                if (StringUtil.isBlank(message)) {
                    message = "删除失败,请稍后重试！";
                }
                ToastUtil.show(hostActivityOf(NoteDetailFragment.this), message);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {

        }
    }

    /**
     * Toggles the praise on one reply under id 13.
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
                // The new state is flipped from the local flag, not read from the server, and the
                // count moves by exactly one. A failed result changes nothing and shows no
                // message. The spinner is hidden either way.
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
            progressViewOf(NoteDetailFragment.this).setVisibility(View.GONE);
        }
    }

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
            loaderManagerOf(NoteDetailFragment.this).destroyLoader(2);
            // loadMoreComplete runs before the result is checked so the footer is reset on both
            // paths.
            replyAdapterOf(NoteDetailFragment.this).loadMoreComplete();
            setLoading(NoteDetailFragment.this, true);
            setRefreshing(NoteDetailFragment.this, false);

            if (data.getResult() == 1) {
                setReplyPage(NoteDetailFragment.this, data.getData().getPage());
                setCurrentPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this));
                // maxReplyCount holds the server's page count, not a reply count. Every later page
                // comparison relies on that.
                setMaxReplyCount(NoteDetailFragment.this, data.getData().getPageCount());

                /** 更新总楼层*/
                if (sourceTypeOf(NoteDetailFragment.this) == NoteSourceType.TYPE_FLOOR) {
                    if (replyAdapterOf(NoteDetailFragment.this) != null) {
                        // Floor view: page 1 hides the floor count, and later pages show allCount.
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
                    // After a reply is sent, the held list is cleared so this page replaces it
                    // rather than being appended.
                    if (isReplySending(NoteDetailFragment.this)) {
                        setReplySending(NoteDetailFragment.this, false);
                        repliesOf(NoteDetailFragment.this).clear();
                    }
                    // The total comes from the server's allCount only when nothing is held yet,
                    // meaning the first page or the reset after a sent reply.
                    if (repliesOf(NoteDetailFragment.this).isEmpty()) {
                        setReplyTotal(NoteDetailFragment.this, data.getData().getAllCount());
                    }
                    /** 数据去重*/
                    for (int i = 0; i < repliesOf(NoteDetailFragment.this).size(); i++) {
                        TopicReply reply = (TopicReply) repliesOf(NoteDetailFragment.this).get(i);
                        for (int j = 0; j < replies.size(); j++) {
                            TopicReply reply1 = replies.get(j);
                            if (reply.getId() == reply1.getId()) {
                                replies.remove(j);
                                break;
                            }
                        }
                    }
                    // Replies are prepared before they join the held list and before sorting.
                    prepareReplies(NoteDetailFragment.this, replies);

                    repliesOf(NoteDetailFragment.this).addAll(replies);

                    // On the last page, the server total is replaced by the number of replies
                    // actually held after dedup.
                    if (replyPageOf(NoteDetailFragment.this) >= maxReplyCountOf(NoteDetailFragment.this)) {
                        setReplyTotal(NoteDetailFragment.this, repliesOf(NoteDetailFragment.this).size());
                    }
                }

                triggerSortTopicReplies(NoteDetailFragment.this);
                refreshReplyList();

                /** 分页加载评论*/
                if (replyPageOf(NoteDetailFragment.this) < maxReplyCountOf(NoteDetailFragment.this)) {
                    setReplyPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this) + 1);
                }

            } else {
                // A failed load after sending clears the sending flag so the next page does not
                // wipe the list.
                if (isReplySending(NoteDetailFragment.this)) {
                    setReplySending(NoteDetailFragment.this, false);
                    setFlagFor(NoteDetailFragment.this, false);
                }
                String errorMessage = data.getMsg();
                if (StringUtil.isEmpty(errorMessage)) {
                    errorMessage = "评论加载失败";
                }
                ToastUtil.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
                // loadMoreFail follows loadMoreComplete so the footer ends in the failed state.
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
                        refreshLayoutOf(NoteDetailFragment.this).finishRefreshing();
                    }
                }
            }

            if (isEditable(NoteDetailFragment.this)) {
                // Scroll target is the item count minus the offset. For example, 25 items with
                // offset 3 scrolls to 22. Zero or less skips the scroll, but auto-scroll is still
                // turned off.
                int lastPosition = replyAdapterOf(NoteDetailFragment.this).getItemCount() - scrollOffsetOf(NoteDetailFragment.this);

                if (lastPosition > 0) {
                    commentListOf(NoteDetailFragment.this).scrollToPosition(lastPosition);
                }
                setAutoScroll(NoteDetailFragment.this, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {

        }
    }

    /**
     * Finds where the target reply sits under id 12, then reloads replies from that page.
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
            progressViewOf(NoteDetailFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                setReplyPosition(NoteDetailFragment.this, data.getData().getRecord());
                setReplyCount(NoteDetailFragment.this, data.getData().getAllCount());
                // The page is recomputed from what is already held: integer division by 20, plus
                // one. For example, 35 replies held and firstLoad 4 gives 39 / 20 + 1 = 2.
                setReplyPage(NoteDetailFragment.this, (repliesOf(NoteDetailFragment.this).size() + firstLoadOf(NoteDetailFragment.this)) / 20 + 1);
                setCurrentPage(NoteDetailFragment.this, replyPageOf(NoteDetailFragment.this));
                reloadData(NoteDetailFragment.this);
            } else if (data.getResult() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyIdOf(NoteDetailFragment.this));
                bundle.putInt("msgId", msgIdOf(NoteDetailFragment.this));
                resultIntentOf(NoteDetailFragment.this).putExtras(bundle);
                String errorMessage = data.getErrorMsg();
                if (StringUtil.isEmpty(errorMessage)) {
                    errorMessage = "加载失败";
                }
                ToastUtil.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
                hostActivityOf(NoteDetailFragment.this).onBackPressed();
            } else {
                // Any other failure reloads from position 0. Tapping the loading view clears the
                // reply input.
                contentLoadingViewOf(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                contentLoadingViewOf(NoteDetailFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearReplyInput(NoteDetailFragment.this);

                    }
                });
                String errorMessage = data.getErrorMsg();
                if (StringUtil.isEmpty(errorMessage)) {
                    errorMessage = "加载失败";
                }
                setReplyPosition(NoteDetailFragment.this, 0);
                reloadData(NoteDetailFragment.this);
                ToastUtil.show(hostActivityOf(NoteDetailFragment.this), errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    /**
     * Loads the reward list and passes the joined names to the reply adapter.
     */
    public class RewardListTask extends AsyncLoader<String, Void, TDataList<RewardListUserBean>> {

        @Override
        public boolean onPreExecute() {
            // No second load runs while one is running or the page is finishing.
            if (NoteDetailFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(hostActivityOf(NoteDetailFragment.this))) {
                LogUtils.d("无网络");
                // With no network, onPostExecute(null) is called directly, and it returns without
                // touching the adapter.
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        public TDataList<RewardListUserBean> doInBackground(String... params) {
            try {
                String mUrl = HttpUtil.getString(params[0]);

                TDataList<RewardListUserBean> rewardList = new TDataList<>();
                // An empty response becomes result 0 with an error message instead of a parse
                // error.
                if (StringUtil.isEmpty(mUrl)) {
                    rewardList.setResult(0);
                    rewardList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject object = new JSONObject(mUrl);
                    rewardList.setResult(object.optInt("result"));
                    if (rewardList.getResult() == 1) {
                        TList<RewardListUserBean> list = new TList<>();
                        List<RewardListUserBean> entityList = new ArrayList<>();
                        JSONObject json = object.optJSONObject("data");
                        list.setAllCount(json.optInt("allCount"));
                        list.setPageCount(json.optInt("pageCount"));
                        // A missing "data" or "list" throws. The catch below turns it into null,
                        // which onPostExecute ignores.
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
                LogUtils.e(e.toString(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(TDataList<RewardListUserBean> result) {
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                List<RewardListUserBean> list = result.getData().getList();
                StringBuilder reward = new StringBuilder();
                // Names are joined with the list separator, and the trailing one is removed. For
                // example, A, B, C with allCount 5 gives "A、B、C" plus the suffix. An empty list
                // gives an empty string.
                for (RewardListUserBean entity : list) {
                    reward.append(entity.getName()).append("、");
                }
                if (reward.length() > 0) {
                    reward.deleteCharAt(reward.length() - 1);
                }

                if (result.getData().getAllCount() > 3) {
                    reward.append("等");
                }
                // With no adapter yet, the names are dropped.
                if (replyAdapterOf(NoteDetailFragment.this) != null) {
                    replyAdapterOf(NoteDetailFragment.this).setRewardNames(reward.toString(), result.getData().getAllCount());
                    replyAdapterOf(NoteDetailFragment.this).notifyDataSetChanged();
                }
            }
        }
    }

}
