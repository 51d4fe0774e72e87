/*
 * Loads note replies and note details through DataListLoader and DepDataLoader against the
 * backend, calling loadInBackground directly on the test thread. setUp seeds a note by user 1001
 * with 25 top-level replies, r1 to r25, and signs in as 1002. The tests check paging, counts,
 * nested replies and how failures become result 0.
 */
package com.fanzhou.loader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ApiUrls;
import backend.BackendServer;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class DataListLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String cid;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AccountManager.getInstance().setAccount(new Account("1002", "1002", "Bo"));
        // The note's cid returned by the backend is what every reply URL is built with.
        cid = backend.note.addNote("{createrId:'1001',title:'T'}");
        for (int i = 1; i <= 25; i++) {
            // A parent of 0 makes a top-level reply.
            backend.note.addReply(cid, "1001", "Ann", "r" + i, 0);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The loaders read the request URL from the "url" argument.
     */
    private static Bundle args(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return args;
    }

    private TDataList<TopicReply> page(int page, int order) {
        // Each page holds 20 replies; order picks the sort, and the test shows 1 giving newest
        // first.
        String url = ApiUrls.getNoteReplyListUrl(app, cid, page, 20, order, 720);
        return new DataListLoader<>(app, args(url), TopicReply.class, false).loadInBackground();
    }

    @Test
    public void aPageOfRepliesIsParsedWithItsCountsAndSecondLevelReplies() {
        // The inner call adds r26 and returns its id, which becomes the parent of "answer", a
        // second-level reply.
        backend.note.addReply(cid, "1002", "Bo", "answer", backend.note.addReply(cid, "1002", "Bo", "r26", 0));

        TDataList<TopicReply> last = page(2, 0);
        assertEquals(1, last.getResult());
        assertEquals(2, last.getData().getPage());
        // 26 top-level replies at 20 per page make two pages, the second holding r21 to r26; the
        // nested answer is not counted in allCount.
        assertEquals(2, last.getData().getPageCount());
        assertEquals(26, last.getData().getAllCount());
        List<TopicReply> list = last.getData().getList();
        assertEquals(6, list.size());
        assertEquals("r21", list.get(0).getContent());
        // The answer appears inside r26, the sixth entry, and not as an entry of its own.
        assertEquals("answer", list.get(5).getSecond_data().get(0).getContent());

        // newest first: the first page starts with the last reply written
        assertEquals("r26", page(1, 1).getData().getList().get(0).getContent());
    }

    @Test
    public void anErrorAnswerOrNoAnswerIsResultZeroWithAMessage() {
        Bundle unknown = args(ApiUrls.getNoteDetailUrl(app, "missing"));
        // A request for an unknown note is answered with an error, which becomes result 0 with the
        // error text in errorMsg.
        TData<NoteInfo> answer = new DepDataLoader<>(app, unknown, NoteInfo.class).loadInBackground();
        assertEquals(0, answer.getResult());
        assertEquals("笔记不存在", answer.getErrorMsg());

        // With the backend stopped no answer comes, and the loader returns result 0 with a
        // connection-failure message instead of throwing.
        backend.stop();
        TDataList<TopicReply> none = page(1, 0);
        assertEquals(0, none.getResult());
        assertEquals("网络连接失败，请稍后重试", none.getErrorMsg());
    }
}
