/*
 * Fragment that edits and sends one reply for a note. The arguments choose the mode: editReply
 * fills the editor from that reply and edits it; otherwise the note's draft is restored and a new
 * reply is added, placed under parentReply when one is given. Text lives in input and image paths
 * in images; showImages redraws from images after every change. send turns both into an add or
 * edit request observed with this fragment's lifecycle. Drafts are keyed per note and kept only
 * for new replies.
 */
package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.mobile.common.page.BaseChildFragment;
import app.reply.ReplyListener;
import app.topic.draft.ReplyDraftStore;
import app.topic.panel.TopicPanel;
import lib.common.json.JsonSerializer;
import lib.common.util.ToastUtils;
import lib.core.base.net.ApiResource;
import lib.core.base.net.RequestFactory;
import lib.core.ui.util.ScreenUtils;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The reply editor, a child page of the note screen: writes a reply to the note ("noteCid"), a
 * reply to a reply ("parentReply") or a change to a reply ("editReply"), with text and images,
 * and sends it to the backend. The sent reply goes to its ReplyListener under "reply". A back
 * press closes it and keeps what was written as the note's draft.
 */
public class NoteAdapter extends BaseChildFragment {

    /**
     * Retrofit calls built in send with a converter that parses the body into TData<TopicReply>.
     */
    interface Service {
        @FormUrlEncoded
        @POST("note/reply/add")
        LiveData<ApiResource<TData<TopicReply>>> add(@Field("cid") String cid, @Field("uid") String uid,
                                                     @Field("puid") String puid, @Field("name") String name,
                                                     @Field("content") String content, @Field("parentId") int parentId,
                                                     @Field("replyToId") int replyToId, @Field("images") String images);

        @FormUrlEncoded
        @POST("note/reply/edit")
        LiveData<ApiResource<TData<TopicReply>>> edit(@Field("uuid") String uuid, @Field("uid") String uid,
                                                      @Field("content") String content, @Field("images") String images);
    }

    /**
     * Request code that ties onActivityResult to the image picker started by pickImage.
     */
    private static final int REQUEST_IMAGE = 0x0f01;

    private ReplyListener replyListener;
    private ReplyDraftStore draftStore;
    private TopicPanel panel;
    private TopicReply parentReply;
    private TopicReply editReply;
    private String noteCid;
    /**
     * Image sources in the order chosen: picker URI strings, or the URLs and paths of an edited
     * reply's images. Removal works by equality.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private EditText input;
    private LinearLayout imagesView;
    private View sendView;
    /**
     * Set while a request is out, so repeated taps on send don't post twice; it is cleared when
     * the answer comes, success or not.
     */
    private boolean sending;

    public static NoteAdapter newInstance(Bundle args) {
        NoteAdapter fragment = new NoteAdapter();
        fragment.setArguments(args);
        return fragment;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle: no parent reply, no edit and a null noteCid.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        noteCid = args.getString("noteCid");
        draftStore = new ReplyDraftStore(getContext());
        View view = inflater.inflate(R.layout.reply_editor, container, false);
        input = view.findViewById(R.id.reply_editor_input);
        imagesView = view.findViewById(R.id.reply_editor_images);
        sendView = view.findViewById(R.id.reply_editor_send);
        sendView.setOnClickListener(v -> send());
        view.findViewById(R.id.reply_editor_image).setOnClickListener(v -> pickImage());
        if (parentReply != null) {
            // The hint names the author of the reply being answered.
            input.setHint(getString(R.string.reply_editor_hint_reply, parentReply.getCreater_name()));
        }
        if (editReply != null) {
            input.setText(editReply.getContent());
            if (editReply.getImg_data() != null) {
                for (TopicImage image : editReply.getImg_data()) {
                    // A local path is preferred over the URL, so an image stored on the device
                    // shows from there.
                    images.add(TextUtils.isEmpty(image.getLocalPath()) ? image.getImgUrl() : image.getLocalPath());
                }
            }
        } else {
            // Drafts apply only to new replies; an edit always starts from the reply's own
            // content.
            restoreDraft();
        }
        showImages();
        // The panel reports to the parent fragment only when that fragment implements
        // PanelCallback; otherwise it gets null.
        TopicPanel.PanelCallback callback = getParentFragment() instanceof TopicPanel.PanelCallback
                ? (TopicPanel.PanelCallback) getParentFragment() : null;
        panel = new TopicPanel(view, callback);
        panel.show();
        // Input type 1 opens the editor to add a picture.
        if (savedInstanceState == null && args.getInt("inputType") == 1 && images.isEmpty()) {
            // A null savedInstanceState means first creation, so a recreated page doesn't reopen
            // the picker; an image already restored from the draft also skips it.
            pickImage();
        }
        return view;
    }

    /** The page is shown again: an empty editor takes up the note's draft. */
    public void refreshPage() {
        // Only an empty editor for a new reply takes up the draft, so typed text is never
        // overwritten and images are not added twice.
        if (input != null && editReply == null && input.length() == 0 && images.isEmpty()) {
            restoreDraft();
            showImages();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The draft is saved first, so it is kept even when the panel consumes the back press.
        saveDraft();
        // With no panel, or when the panel handles back, the page stays open; otherwise the
        // listener gets a null result and the page closes.
        if (panel == null || panel.onBackPressed()) {
            return true;
        }
        if (replyListener != null) {
            replyListener.restoreState(null);
        }
        close();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker answer that carries a URI adds an image; a cancel or another
        // request changes nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            images.add(data.getData().toString());
            showImages();
        }
    }

    private String draftKey() {
        // One draft per note, shared by every parent reply, so a draft started as an answer to one
        // reply can be restored under another.
        return "note_" + noteCid;
    }

    private void restoreDraft() {
        // With no stored draft the editor stays as it is.
        Map<String, String> draft = draftStore.getDraft(draftKey());
        if (draft == null) {
            return;
        }
        input.setText(draft.get("replyContent"));
        // Images are stored as a JSON list of strings; an empty entry skips parsing.
        if (!TextUtils.isEmpty(draft.get("images"))) {
            List<String> saved = JsonSerializer.getInstance().fromJson(draft.get("images"),
                    new TypeToken<List<String>>() {}.getType());
            // Added to whatever is already in images, which is why refreshPage checks that images
            // is empty first.
            images.addAll(saved);
        }
    }

    private void saveDraft() {
        // Edits never touch the draft, and before onCreateView there is no input to save.
        if (input == null || editReply != null) {
            return;
        }
        String content = input.getText().toString();
        // Blank text with no images removes the draft instead of storing an empty one; e.g. "  "
        // with no images clears it.
        if (content.trim().isEmpty() && images.isEmpty()) {
            draftStore.removeDraft(draftKey());
            return;
        }
        Map<String, String> draft = new HashMap<>();
        draft.put("replyContent", content);
        // images is stored as a JSON string because the draft map holds only strings.
        draft.put("images", JsonSerializer.getInstance().toJson(images));
        draftStore.saveDraft(draftKey(), draft);
    }

    private void pickImage() {
        // Any app that answers GET_CONTENT for images can serve the pick; its answer comes back to
        // onActivityResult with REQUEST_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }

    /** The chosen images; tapping one takes it out. */
    private void showImages() {
        // Rebuilt from scratch each time, so the row always matches images.
        imagesView.removeAllViews();
        // 56 dp squares; at 2x density that is 112 pixels a side.
        int size = ScreenUtils.dp2px(getContext(), 56);
        for (final String image : images) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundResource(R.color.note_reply_item_image);
            view.setImageURI(android.net.Uri.parse(image));
            view.setOnClickListener(v -> {
                // remove(Object) drops the first equal entry, so a path chosen twice loses one
                // copy per tap.
                images.remove(image);
                showImages();
            });
            imagesView.addView(view);
        }
    }

    private void send() {
        String content = input.getText().toString().trim();
        // Whitespace-only text with no images is refused with a toast before any request state
        // changes.
        if (content.isEmpty() && images.isEmpty()) {
            ToastUtils.show(getContext(), getString(R.string.reply_editor_empty));
            return;
        }
        // Checked after the empty test, so the empty-reply toast still shows while a request is
        // out.
        if (sending) {
            return;
        }
        sending = true;
        sendView.setEnabled(false);
        List<TopicImage> topicImages = new ArrayList<>();
        for (String path : images) {
            TopicImage image = new TopicImage();
            // Sources starting with http are sent as remote URLs and anything else as a local
            // path, so a picker URI goes as localPath.
            if (path.startsWith("http")) {
                image.setImgUrl(path);
            } else {
                image.setLocalPath(path);
            }
            topicImages.add(image);
        }
        // With no images a null images field is passed, which Retrofit leaves out of the form.
        String imagesJson = images.isEmpty() ? null : JsonSerializer.getInstance().toJson(topicImages);
        Account account = AccountManager.getInstance().getAccount();
        Service service = RequestFactory.create().converter(body -> JsonSerializer.getInstance().fromJson(body.string(),
                new TypeToken<TData<TopicReply>>() {}.getType())).service(Service.class);
        LiveData<ApiResource<TData<TopicReply>>> request;
        if (editReply != null) {
            // Edits address the reply by uuid and send only uid, content and images.
            request = service.edit(editReply.getUuid(), account.getUid(), content, imagesJson);
        } else {
            // A reply to a second-level reply goes under the reply that holds it.
            int replyToId = parentReply == null ? 0 : parentReply.getId();
            // E.g. answering reply 7 whose parent_id is 3 posts parentId 3 and replyToId 7;
            // answering top-level reply 3 (parent_id 0) posts 3 and 3; with no parentReply both
            // are 0.
            int parentId = parentReply == null ? 0
                    : parentReply.getParent_id() > 0 ? parentReply.getParent_id() : parentReply.getId();
            request = service.add(noteCid, account.getUid(), account.getPuid(), account.getName(), content,
                    parentId, replyToId, imagesJson);
        }
        // observe ties the request to this fragment's lifecycle, so no answer is handled after the
        // fragment is destroyed.
        request.observe(this, this::onSent);
    }

    private void onSent(@Nullable ApiResource<TData<TopicReply>> resource) {
        // A loading state may be delivered first; only the final answer re-enables sending.
        if (resource == null || resource.isLoading()) {
            return;
        }
        sending = false;
        sendView.setEnabled(true);
        TData<TopicReply> data = resource.data;
        // Success needs the transport to succeed, a parsed body and result 1; anything else keeps
        // the editor open with its content.
        if (resource.isSuccess() && data != null && data.getResult() == 1) {
            if (editReply == null) {
                // The draft is cleared only for new replies, matching saveDraft, which never
                // writes one for edits.
                draftStore.removeDraft(draftKey());
            }
            Bundle result = new Bundle();
            result.putParcelable("reply", data.getData());
            // The panel is hidden before the listener gets the reply and the page closes.
            panel.hide();
            if (replyListener != null) {
                replyListener.restoreState(result);
            }
            close();
        } else {
            // The backend's error message is shown when there is one, otherwise a generic failure
            // text.
            String message = data == null ? null : data.getErrorMsg();
            ToastUtils.show(getContext(), TextUtils.isEmpty(message) ? getString(R.string.reply_editor_failed) : message);
        }
    }
}
