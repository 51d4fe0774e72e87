/*
 * A vertical layout whose first child is the refresh head, at height 0 when idle. Every touch,
 * whether intercepted or delivered, goes through track, which watches the gesture and, once it
 * claims a pull-down, sets the head height and the status. Status runs from IDLE through PULL_DOWN
 * or RELEASE_REFRESH while dragging, to REFRESHING after a release past refreshHeight, and back to
 * IDLE on a short release or on finishRefresh; each change is passed to the view holder.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import app.mobile.ui.note.view.NoteRefreshViewHolder;
import lib.core.ui.util.ScreenUtils;

/**
 * Pull to refresh around a scrollable view: pulled down at the top of that view, the head of its
 * NoteRefreshViewHolder opens; let go past the head's height, the layout refreshes (tells its
 * RefreshListener) until finishRefresh. Pulled up at the end of that view, it asks the listener
 * whether it loads more now (only when the view holder has loading more on).
 */
public class NoteDetailRefreshLayout extends LinearLayout {

    public enum RefreshStatus { IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING }

    public interface RefreshListener {
        /**
         * Asked when the list is pulled up at its end: true when the listener starts loading more
         * now; the layout then asks no more until finishRefresh.
         */
        boolean canRefreshNow(NoteDetailRefreshLayout layout);

        /** A pull-down refresh began: reload, then call finishRefresh. */
        void onRefreshLayoutRefresh(NoteDetailRefreshLayout layout);
    }

    private final int touchSlop;
    /**
     * Head height at which a release starts a refresh, and the height the head holds while
     * refreshing.
     */
    private final int refreshHeight;
    private RefreshListener delegate;
    private NoteRefreshViewHolder viewHolder;
    private View header;
    private View scrollableView;
    private boolean pullDownRefreshEnable = true;
    private RefreshStatus status = RefreshStatus.IDLE;
    /**
     * Holds the listener's last answer; true blocks every further ask until finishRefresh.
     */
    private boolean loadingMore;
    /**
     * Limits the load-more ask to once per gesture; reset on each ACTION_DOWN.
     */
    private boolean askedMore;
    /**
     * True once this layout owns the pull-down; until then, children get the touch events.
     */
    private boolean dragging;
    private float downY;

    public NoteDetailRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = ScreenUtils.dp2px(context, 60);
    }

    public void setDelegate(RefreshListener delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(NoteRefreshViewHolder holder) {
        if (header != null) {
            removeView(header);
        }
        viewHolder = holder;
        header = holder.getRefreshHeaderView();
        // The head goes in at index 0 with height 0, so it stays hidden until pulled; any earlier
        // head is removed first.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        holder.onStatusChanged(status);
    }

    /** The view whose top (and end) the pulls start from. */
    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setPullDownRefreshEnable(boolean enable) {
        pullDownRefreshEnable = enable;
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return status;
    }

    /** Ends a refresh (closing the head) or a loading of more. */
    public void finishRefresh() {
        // Cleared whatever the status, so the next pull-up can ask again; a finishRefresh that
        // comes during a drag leaves the drag alone.
        loadingMore = false;
        if (status == RefreshStatus.REFRESHING) {
            setStatus(RefreshStatus.IDLE, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Claims every event it receives, so the layout keeps getting the rest of a gesture that
        // no child took.
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // dy is measured from this down point, not from the previous move.
                downY = event.getY();
                dragging = false;
                askedMore = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Moving down past the slop while at the top starts a drag; moving up past the
                // slop asks for more instead. Once dragging, moving back up only shrinks the head.
                if (!dragging && dy > touchSlop && canPullDown()) {
                    dragging = true;
                } else if (!dragging && dy < -touchSlop) {
                    askLoadMore();
                }
                if (dragging) {
                    // The head follows half the finger distance: if refreshHeight is 180px, a
                    // 400px pull gives 200 and RELEASE_REFRESH, and a 300px pull gives 150 and
                    // PULL_DOWN; upward moves clamp to 0.
                    int height = (int) Math.max(0, dy / 2);
                    setStatus(height >= refreshHeight ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN, height);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only a release in RELEASE_REFRESH refreshes, with the head held at
                    // refreshHeight; any other release collapses the head.
                    if (status == RefreshStatus.RELEASE_REFRESH) {
                        setStatus(RefreshStatus.REFRESHING, refreshHeight);
                        if (delegate != null) {
                            delegate.onRefreshLayoutRefresh(this);
                        }
                    } else {
                        setStatus(RefreshStatus.IDLE, 0);
                    }
                }
                break;
        }
    }

    private boolean canPullDown() {
        // Needs a head from setRefreshViewHolder; a null scrollableView counts as being at the
        // top.
        return pullDownRefreshEnable && header != null && status != RefreshStatus.REFRESHING
                && (scrollableView == null || atTop(scrollableView));
    }

    /**
     * Whether the view shows the start of its content. A list asks its first row: one whose first
     * row has no height (an empty header) tells canScrollVertically that it is scrolled.
     */
    private static boolean atTop(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            RecyclerView list = (RecyclerView) view;
            View first = list.getChildAt(0);
            // Example: a first row at adapter position 0 whose top is 5px above the padding gives
            // false.
            return list.getChildAdapterPosition(first) == 0 && first.getTop() >= list.getPaddingTop();
        }
        // -1 asks whether the view can scroll up; an empty RecyclerView or any other view ends
        // here.
        return !view.canScrollVertically(-1);
    }

    private void askLoadMore() {
        if (askedMore || loadingMore || delegate == null || viewHolder == null || !viewHolder.isLoadingMoreEnabled()
                || (scrollableView != null && scrollableView.canScrollVertically(1))) {
            return;
        }
        askedMore = true;
        loadingMore = delegate.canRefreshNow(this);
    }

    private void setStatus(RefreshStatus newStatus, int headerHeight) {
        if (header != null) {
            // Set on every call, so the head tracks each move even when the status stays the same.
            header.getLayoutParams().height = headerHeight;
            header.requestLayout();
        }
        if (newStatus != status) {
            status = newStatus;
            if (viewHolder != null) {
                viewHolder.onStatusChanged(newStatus);
            }
        }
    }
}
