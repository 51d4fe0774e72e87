/*
 * Shows the members of the current lesson in a RecyclerView and keeps that list in step with the
 * members LiveData of LessonSession. On each update the list is either copied and sorted with a
 * cached comparator, or, in search mode, rebuilt as a name-filtered copy of the session's members.
 * An EmptyStateListener is told whether a search matched anyone. Each row fills in the name, role
 * label and mic, camera and screen-share icons, loads contact details asynchronously, and observes
 * the member's status LiveData to highlight the avatar while that member speaks. Icon taps go to
 * LessonOnlineManager, and avatar or name taps open LoginInfoActivity.
 */
package conference.lesson;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.mobile.contacts.data.loader.ContactInfoLoader;

import lib.common.util.ImageLoadUtils;
import lib.common.util.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonMemberAdapter extends RecyclerView.Adapter<LessonMemberAdapter.MemberViewHolder> {

    /**
     * The list the rows display. It is refilled in place with clear and addAll, so this reference
     * stays the same for the adapter's lifetime.
     */
    public List<UserStatusData> members = new ArrayList<>();
    public Context context;
    /**
     * The local user's status, reloaded from the session on each LiveData update. bind() compares
     * roles against it to decide which mic and camera controls are usable.
     */
    public UserStatusData selfStatus;
    /**
     * When true, LiveData updates and keyword changes refilter the list instead of showing every
     * member.
     */
    public Boolean searchMode = false;
    /**
     * Built lazily by sortMembers and reused on every later sort.
     */
    public Comparator<UserStatusData> memberComparator;
    public EmptyStateListener listener;
    /**
     * The last keyword passed to setSearchKeyword. It is reset to an empty string when search mode
     * is left.
     */
    public String searchKeyword;

    public LessonMemberAdapter(Context context) {
        this.context = context;
        // The context is cast to LifecycleOwner here and to Activity below, so it must be both.
        // The observer is removed automatically when that owner is destroyed.
        LessonSession.getSession().getMembersLiveData().observe(((LifecycleOwner) context), new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> members) {
                LessonMemberAdapter.this.members.clear();
                LessonMemberAdapter.this.members.addAll(members);

                // In search mode the list just copied is discarded, because filterMembers rebuilds
                // it from LessonSession.getMembers(). selfStatus, which bind() reads, is loaded
                // first.
                if (searchMode) {
                    selfStatus = LessonSession.getSession().getLocalUser();
                    filterMembers(searchKeyword);
                } else {
                    // If all sort attempts fail, the update is dropped before selfStatus is loaded
                    // or the views are notified.
                    if (!sortMembers()) return;
                    selfStatus = LessonSession.getSession().getLocalUser();
                    // The screen is closed with a toast when the session has no local user,
                    // because bind() reads selfStatus.getRole() for rows.
                    if (selfStatus == null) {
                        ToastUtils.show(context, "加载成员列表失败！");
                        ((Activity) context).finish();
                        return;
                    }
                    // Outside search mode the empty state is always cleared, even when the member
                    // list has zero entries.
                    if (listener != null) listener.onEmptyStateChanged(false);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public UserStatusData getItem(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, null);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Builds the comparator once. Order: self first, then higher role, then status 4 ahead of its
     * absence, then the absence of status 2 (mic on) ahead of it. Members without status 2 go by
     * latest status-2 change, newest first. Everyone else goes by join time, earliest first.
     */
    private boolean sortMembers() {
        if (memberComparator == null) {
            // A negative result puts o1 first and a positive one puts o2 first.
            memberComparator = (o1, o2) -> {
                // 自己排第一
                if (o1.getUid() == LessonSession.getSession().localUid) return -1;
                if (o2.getUid() == LessonSession.getSession().localUid) return 1;
                // 按角色大小
                int roleDiff = o2.getRole() - o1.getRole();
                if (roleDiff != 0) return roleDiff;
                // 共享屏幕的成员排前面
                boolean notSharing1 = !o1.containStatus(4);
                boolean notSharing2 = !o2.containStatus(4);
                if (notSharing1 != notSharing2) {
                    return notSharing1 ? 1 : -1;
                }
                // 按麦克风状态排序
                boolean mic1 = !o1.containStatus(2);
                boolean mic2 = !o2.containStatus(2);
                if (mic1 != mic2) {
                    return mic1 ? -1 : 1;
                }
                // 状态最近变化的成员排前面
                if (mic1) {
                    long t1 = o1.getStatusChangeTime(2, false);
                    long t2 = o2.getStatusChangeTime(2, false);
                    // Newer change first. For example, t1=1000 and t2=3000 give 1, so o1 goes
                    // after o2.
                    return Long.compare(t2, t1);
                }
                // For members with status 2, join times are compared and the earlier joiner goes
                // first. For example, join times 5000 and 8000 give -3000.
                return (int) (o1.getJoinTime() - o2.getJoinTime());
            };
        }
        // 排序可能抛异常，最多重试5次
        boolean result = false;
        // Any exception from sorting is printed and the sort is tried again, up to five attempts.
        // The method returns true at the first success.
        for (int i = 0; i < 5; i++) {
            try {
                java.util.Collections.sort(members, memberComparator);
                result = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The keyword is always stored but only applied at once in search mode. Otherwise it waits for
     * the next LiveData update or filter call made while searching.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
        if (searchMode) filterMembers(keyword);
    }

    /**
     * Entering search mode empties the list until a keyword is filtered. Leaving it clears the
     * keyword, restores the full session list sorted, and clears the empty state.
     */
    public void setSearchMode(Boolean mode) {
        this.searchMode = mode;
        if (searchMode) {
            members.clear();
            notifyDataSetChanged();
        } else {
            this.searchKeyword = "";
            members.clear();
            members.addAll(LessonSession.getSession().getMembers());
            sortMembers();
            if (listener != null) listener.onEmptyStateChanged(false);
            notifyDataSetChanged();
        }
    }

    public void setListener(EmptyStateListener listener){
        this.listener = listener;
    }

    /**
     * A member matches when its username contains the keyword as a case-sensitive substring. A
     * null or empty keyword matches nobody, and members without lesson member data are skipped.
     * The matches are sorted and then shown.
     */
    public void filterMembers(String keyword) {
        List<UserStatusData> result = new ArrayList<>();
        // The loop iterates over a snapshot of the session's members rather than the session's own
        // list.
        List<UserStatusData> temp = new ArrayList<>(LessonSession.getSession().getMembers());
        if (!temp.isEmpty()) {
            for (UserStatusData data : temp) {
                if (data.getLessonMember() == null) continue;
                String uid = "" + data.mUid;
                String name = data.getLessonMember().getUsername();
                if (!TextUtils.isEmpty(keyword) && name.contains(keyword)) {
                    result.add(data);
                }
            }
        }

        // The empty state is reported only when a non-empty keyword matched nothing. For example,
        // an empty keyword gives an empty list but reports false.
        if (TextUtils.isEmpty(keyword) || !result.isEmpty()) {
            if (listener != null) listener.onEmptyStateChanged(false);
        } else {
            if (listener != null) listener.onEmptyStateChanged(true);
        }

        members.clear();
        members.addAll(result);
        // The sort result is ignored here, and the views are notified even if sorting failed.
        sortMembers();
        notifyDataSetChanged();
    }

    /**
     * One holder per row. status is the member bound now, and observed plus volumeObserver record
     * the current LiveData subscription so that a rebind can drop it.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView roleView;
        public View avatarLayout;
        public RoundedImageView avatarView;
        public MicStatusView micView;
        public ImageView cameraView, screenShareView;
        public UserStatusData status;
        /**
         * The member whose status LiveData currently holds volumeObserver, or null before the
         * first observe.
         */
        private UserStatusData observed;
        private Observer<UserStatusData> volumeObserver;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            screenShareView = itemView.findViewById(R.id.iv_screen_share);
            micView = itemView.findViewById(R.id.iv_voice);
            cameraView = itemView.findViewById(R.id.iv_camera);
        }

        /**
         * The lookup is asynchronous. Results apply only while the host activity is alive and
         * status.getPuid() (the member the row shows now) still equals the requested uid string.
         * On failure the raw uid is shown with the default avatar.
         */
        private void loadContactInfo(UserStatusData data) {
            String uid = "" + data.mUid;
            ContactInfoLoader.getInstance(context).loadContactInfo(uid, new ContactInfoLoader.ContactInfoCallback() {
                @Override
                public void onSuccess(ContactPersonInfo contactPersonInfo) {
                    if (ImageLoadUtils.isActivityDestroyed(context)) return;
                    if (!TextUtils.equals(uid, status.getPuid())) return;
                    ImageLoadUtils.displayImage(context, contactPersonInfo.getPic(), avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                    nameView.setText(contactPersonInfo.getShowName());
                }

                @Override
                public void onFail() {
                    if (ImageLoadUtils.isActivityDestroyed(context)) return;
                    if (!TextUtils.equals(uid, status.getPuid())) return;
                    ImageLoadUtils.displayImage(context, "", avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                    nameView.setText(uid);
                }
            });
        }

        /**
         * For the local user, status 2 decides the direction. For example, with status 2 present
         * this calls muteLocalAudio(false), and without it muteLocalAudio(true). For another
         * member it calls muteAudioPeer with that member's uid.
         */
        private void toggleMic() {
            if (LessonSession.getSession().localUid == status.getUid()) {
                LessonOnlineManager.getInstance(context).muteLocalAudio(!status.containStatus(2));
            } else {
                LessonOnlineManager.getInstance(context).muteAudioPeer(status.getUid());
            }
        }

        private void onCameraClick() {
            if (LessonSession.getSession().localUid == status.getUid()) {
                // With status 1 present, the local user is shown a tip rather than having the
                // video state changed.
                if (status.containStatus(1)) {
                    LessonOnlineManager.getInstance(context).showOpenVideoTip(context);
                } else {
                    // In this branch status 1 is absent, so the argument is true.
                    LessonOnlineManager.getInstance(context).setLocalVideoMuted(!status.containStatus(1));
                }
            } else if (LessonSession.getUserRole(LessonSession.getSession().localUid) > status.getRole()) {
                LessonOnlineManager.getInstance(context).muteVideoPeer(status.getUid());
            }
        }

        @Override
        public void onClick(View v) {
            // Both icons share this listener, so the tapped view is told apart by identity.
            if (v == micView) {
                toggleMic();
            } else if (v == cameraView) {
                onCameraClick();
            }
        }

        /**
         * Every bind removes this holder's earlier observer and adds one tied to the context
         * lifecycle. The uid tag lets it ignore updates meant for another member.
         */
        private void observeVolume() {
            // The uid is captured for the observer and also written to the avatar tag on each
            // bind. An observer created for an earlier member then sees a tag that differs from
            // its own uid.
            final int uid = status.mUid;
            avatarLayout.setTag(Integer.valueOf(uid));
            if (status != null) {
                if (observed != null) observed.getLiveDataStatus().removeObserver(volumeObserver);
                observed = status;
                status.getLiveDataStatus().observe((LifecycleOwner) context, volumeObserver = new Observer<UserStatusData>() {
                    @Override
                    public void onChanged(@Nullable UserStatusData data) {
                        // 视图已被复用给其他成员时忽略
                        int tag = ((Integer) avatarLayout.getTag()).intValue();
                        if (uid != tag) return;
                        // With status 2 present the highlight is always cleared. Otherwise it is
                        // shown only when the reported volume is at least SPEAKING_VOLUME. For
                        // example, a volume below that threshold or a missing volume info clears
                        // it.
                        if (data.containStatus(2)) {
                            avatarLayout.setBackgroundResource(0);
                        } else {
                            IRtcEngineEventHandler.AudioVolumeInfo info = data.getAudioVolumeInfo();
                            if (info != null && info.volume >= LessonSession.SPEAKING_VOLUME) {
                                avatarLayout.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            } else {
                                avatarLayout.setBackgroundResource(0);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Without lesson member data the method returns after setting status. The row then keeps
         * its earlier views and listeners, and no volume observer is attached.
         */
        public void bind(final UserStatusData data) {
            this.status = data;
            final boolean isSelf = data.getUid() == LessonSession.getSession().localUid;
            if (data.getLessonMember() == null) return;
            loadContactInfo(data);
            int role = data.getRole();
            roleView.setVisibility(View.GONE);
            // Builds the role label. For example, a local teacher (role 2) gets the "me" text, a
            // comma and the teacher text. A local member with role 0 gets only "me". Another
            // member with role 0 gets a hidden label.
            StringBuilder sb = new StringBuilder();
            if (isSelf) {
                roleView.setVisibility(View.VISIBLE);
                sb.append(context.getResources().getString(R.string.course_online_course_me));
                if (role > 0) {
                    sb.append(",");
                }
            }
            if (role == 2) {
                sb.append(context.getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            } else if (role == 1) {
                sb.append(context.getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }
            roleView.setText(sb.toString());
            cameraView.setOnClickListener(this);
            micView.setOnClickListener(this);
            // With status 2 present, the mic view gets true only for the local user. Without
            // status 2, it gets true for the local user or when the local role is higher than this
            // member's.
            if (data.containStatus(2)) {
                micView.setNomalStaus(isSelf);
            } else {
                if (isSelf || selfStatus.getRole() > data.getRole()) {
                    micView.setNomalStaus(true);
                } else {
                    micView.setNomalStaus(false);
                }
            }
            micView.setUserId(data.getUid());
            // With status 1 present, the no-camera icon is shown and only the local user's row
            // stays clickable. Otherwise the row is clickable for the local user or when the local
            // role is higher.
            if (data.containStatus(1)) {
                cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
                if (isSelf) {
                    cameraView.setClickable(true);
                } else {
                    cameraView.setClickable(false);
                }
            } else {
                cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
                if (isSelf || selfStatus.getRole() > data.getRole()) {
                    cameraView.setClickable(true);
                } else {
                    cameraView.setClickable(false);
                }
            }
            // The screen-share icon is visible only while the member has status 4.
            if (data.containStatus(4)) {
                screenShareView.setImageResource(R.mipmap.ic_lesson_member_screen_share_2);
                screenShareView.setVisibility(View.VISIBLE);
            } else {
                screenShareView.setVisibility(View.GONE);
            }
            observeVolume();
            // The avatar and the name both open LoginInfoActivity with an empty first argument and
            // the member's uid as a string.
            avatarLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String puid = "" + data.mUid;
                    if (!TextUtils.isEmpty(puid)) {
                        LoginInfoActivity.start(context, "", puid);
                    }
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = "" + data.mUid;
                    if (!TextUtils.isEmpty(puid)) {
                        LoginInfoActivity.start(context, "", puid);
                    }
                }
            });
        }
    }

    /**
     * Receives true only when a non-empty search keyword matched no member.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmtpy);
    }
}
