/*
 * Checks the note detail list adapter on a real RecyclerView. The first test lays out one row of
 * every kind, with an extra header view and a load-more footer. It checks the view type at each
 * position, the indent of a second-level reply, the single load-more call and the reply-sort
 * switch. The second test checks that a load-more call is dropped when new rows push the list's
 * end off screen before the posted check runs.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.common.json.JsonSerializer;

@RunWith(RobolectricTestRunner.class)
public class NoteCommentAdapterTest {

    /**
     * Builds the header item of the given view type (0 heads the note, 1 heads the replies in the
     * list below), bound to the note.
     */
    private static NoteDetailHeader header(int type, NoteInfo note) {
        NoteDetailHeader header = new NoteDetailHeader(type);
        header.setmNote(note);
        return header;
    }

    @Test
    public void listShowsHeadersContentRepliesAndFooterInOrderAndTheSortSwitchAsksToToggle() {
        NoteInfo note = new NoteInfo();
        // The child is both held in the reply's second-level list and placed right after it in the
        // flat items, which is how it gets its own row.
        TopicReply child = JsonSerializer.getInstance().fromJson("{\"id\":2,\"creater_name\":\"Bo\"}", TopicReply.class);
        TopicReply reply = JsonSerializer.getInstance().fromJson("{\"id\":1,\"creater_name\":\"Al\"}", TopicReply.class);
        reply.setSecond_data(new ArrayList<>(List.of(child)));
        List<Parcelable> items = new ArrayList<>(List.of(header(0, note), new NoteText("text"), new NoteImage(),
                new AttachmentList(), header(1, note), reply, child));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A height of 10000 px lets every row be laid out at once, so
        // findViewHolderForAdapterPosition finds each one and the footer is on screen.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10000));
        NoteCommentAdapter adapter = new NoteCommentAdapter(items);
        adapter.setHasStableIds(true);
        // The added header view takes position 0 (type 1000) and shifts every item down one, so
        // items index i shows at position i + 1.
        adapter.addHeaderView(new TextView(activity));
        // One-element arrays serve as counters the lambdas can change.
        int[] toggles = {0};
        adapter.setAdapterCallback(new ReplyAdapterCallback(() -> toggles[0]++));
        int[] loads = {0};
        // Adds the footer row, type 999, after the last item.
        adapter.showLoadMore();
        adapter.bindRecyclerView(() -> loads[0]++, list);
        // Runs the posted layout and the load-more check before any assertion.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // The reply row type is read back rather than fixed here; both the reply and its child
        // must share it.
        int replyType = types.get(6);
        // header view, note header, text, image, attachments, reply header, reply, second-level reply, footer
        assertEquals(List.of(1000, 0, 2, 3, 4, 1, replyType, replyType, 999), types);
        View replyRow = list.findViewHolderForAdapterPosition(6).itemView;
        View childRow = list.findViewHolderForAdapterPosition(7).itemView;
        assertTrue(childRow.getPaddingLeft() > replyRow.getPaddingLeft());
        // The whole list fits, so its end is reached at once: the next page is asked for, once.
        assertEquals(1, loads[0]);

        // Position 5 is the reply header, which holds the sort switch.
        TextView sort = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.note_comment_sort);
        assertEquals("正序", sort.getText().toString());
        sort.performClick();
        assertEquals(1, toggles[0]);
        // With sorting off, a tap must not reach the callback. Setting the order to 1 must still
        // change the label away from its first text.
        adapter.setSortEnabled(false);
        adapter.setReplyOrders(1);
        shadowOf(Looper.getMainLooper()).idle();
        sort = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.note_comment_sort);
        sort.performClick();
        assertEquals(1, toggles[0]);
        assertEquals("倒序", sort.getText().toString());
    }

    @Test
    public void theNextPageIsAskedForOnlyIfTheListsEndIsStillOnScreenWhenTheAskRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Only 500 px tall, so 20 reply rows are expected to push the footer below the visible
        // area.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        List<Parcelable> items = new ArrayList<>();
        NoteCommentAdapter adapter = new NoteCommentAdapter(items);
        int[] loads = {0};
        adapter.showLoadMore();
        adapter.bindRecyclerView(() -> loads[0]++, list);
        // laid out while still short, then the first page arrives before the main looper runs again
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 500);
        for (int i = 1; i <= 20; i++) {
            items.add(JsonSerializer.getInstance().fromJson("{\"id\":" + i + ",\"creater_name\":\"Al\"}", TopicReply.class));
        }
        // The rows arrive before that posted check runs. The check must look at the list as it is
        // then, find the end off screen, and ask for nothing.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loads[0]);
    }
}
