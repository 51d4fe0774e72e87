/*
 * Drives NoteDetailRefreshLayout with synthetic touch drags over a plain view used as its
 * scrollable list, counting how often the delegate refreshes or is asked whether to load more.
 * Pulling down past the header refreshes once until finishRefresh. Pulling up asks only when the
 * holder enables loading more. The header text follows the refresh state.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout.RefreshStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mobile.ui.note.view.NoteRefreshViewHolder;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailRefreshLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts onRefreshLayoutRefresh calls.
     */
    private int refreshes;
    /**
     * Counts canRefreshNow calls, which in these tests come only from pulling up with loading more
     * on.
     */
    private int asks;
    /**
     * What canRefreshNow answers; true lets loading more start.
     */
    private boolean loadsMore = true;
    /**
     * Read by the list's canScrollVertically; false lets the list scroll up, so it is not at its
     * top.
     */
    private boolean listAtTop = true;
    private NoteDetailRefreshLayout layout;
    private NoteRefreshViewHolder holder;

    /**
     * Builds a new layout on each call and stores it and its holder in the fields that drag and
     * headText use; the counters are not reset.
     */
    private NoteDetailRefreshLayout layout(boolean loadingMoreEnabled) {
        layout = new NoteDetailRefreshLayout(context, null);
        layout.setDelegate(new NoteDetailRefreshLayout.RefreshListener() {
            @Override
            public boolean canRefreshNow(NoteDetailRefreshLayout l) {
                asks++;
                return loadsMore;
            }

            @Override
            public void onRefreshLayoutRefresh(NoteDetailRefreshLayout l) {
                refreshes++;
            }
        });
        holder = new NoteRefreshViewHolder(context, loadingMoreEnabled);
        holder.setPullDownRefreshText("pull");
        holder.setRefreshingText("refreshing");
        layout.setRefreshViewHolder(holder);
        // a list at its end that can scroll up unless it is at its top
        View list = new View(context) {
            @Override
            public boolean canScrollVertically(int direction) {
                return direction < 0 && !listAtTop;
            }
        };
        layout.addView(list);
        layout.setScrollableView(list);
        return layout;
    }

    private void drag(float toY) {
        // The drag goes down at y 500, makes one move by toY, and goes up at the same point; a
        // positive toY pulls down, a negative one pulls up.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 + toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 + toY, 0));
    }

    private String headText() {
        return ((TextView) holder.getRefreshHeaderView()).getText().toString();
    }

    @Test
    public void pullDownPastTheHeadRefreshesUntilFinished() {
        layout(false);
        // A 60-pixel pull does not get past the header, so nothing refreshes.
        drag(60);
        assertEquals(RefreshStatus.IDLE, layout.getCurrentRefreshStatus());
        assertEquals(0, refreshes);

        // A 400-pixel pull gets past it: the state is REFRESHING, the delegate is called once, and
        // the header shows the refreshing text.
        drag(400);
        assertEquals(RefreshStatus.REFRESHING, layout.getCurrentRefreshStatus());
        assertEquals(1, refreshes);
        assertEquals("refreshing", headText());
        // no second refresh while one runs
        drag(400);
        assertEquals(1, refreshes);

        // finishRefresh returns to IDLE and restores the pull text; pulling down never asked
        // canRefreshNow.
        layout.finishRefresh();
        assertEquals(RefreshStatus.IDLE, layout.getCurrentRefreshStatus());
        assertEquals("pull", headText());
        assertEquals(0, asks);
    }

    @Test
    public void noPullDownRefreshWhenSwitchedOffOrTheListIsNotAtItsTop() {
        // Pulling is switched off first; after it is switched back on, the list is moved off its
        // top, so neither drag refreshes.
        layout(false).setPullDownRefreshEnable(false);
        drag(400);
        layout.setPullDownRefreshEnable(true);
        listAtTop = false;
        drag(400);
        assertEquals(RefreshStatus.IDLE, layout.getCurrentRefreshStatus());
        assertEquals(0, refreshes);
    }

    @Test
    public void pullUpAtTheEndAsksToLoadMoreOnlyWithLoadingMoreOn() {
        layout(false);
        // With loading more off in the holder, pulling up does not ask at all.
        drag(-400);
        assertEquals(0, asks);

        layout(true);
        // canRefreshNow returns true, so loading more starts, and the next pull is not asked.
        drag(-400);
        assertEquals(1, asks);
        // it loads more: not asked again until finished
        drag(-400);
        assertEquals(1, asks);
        layout.finishRefresh();
        loadsMore = false;
        // With canRefreshNow returning false, loading more does not start, so each of the two
        // pulls asks again: 1 + 2 = 3.
        drag(-400);
        drag(-400);
        assertEquals(3, asks);
        assertEquals(0, refreshes);
    }
}
