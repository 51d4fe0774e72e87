/*
 * Drives ForwardActivity with a Resource extra against the backend, signed in as u1. A resource
 * not yet collected shows a folder picker and is collected into the chosen folder. One already
 * collected only toasts, and a finishing activity ignores collect results. Backend.await runs the
 * main looper while requests run, so the dialog, toast and finish appear during the wait.
 */
package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import core.app.module.collect.CollectApi;
import lib.core.base.net.RequestFactory;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only the folders it adds.
     */
    private BackendServer backend;
    /**
     * The key "book-42" is what the returned copy and the collect call in the second test match
     * on.
     */
    private final Resource resource = new Resource("book-42", "Calculus notes");

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AccountManager.getInstance().setAccount(new Account("u1", "p1", "Ann"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, which begins its collect-state
     * request.
     */
    private ForwardActivity open() {
        Intent intent = new Intent().putExtra("resource", resource);
        return Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
    }

    @Test
    public void notCollectedResourceIsCollectedIntoPickedFolderAndTheCopyReturned() throws Exception {
        // Folder ids are generated by the backend; only the second is kept, to check the copy's
        // folder.
        backend.collect.addFolder("u1", "Maths");
        String folder = backend.collect.addFolder("u1", "Reading");
        ForwardActivity activity = open();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Folders are listed in the order they were added, so index 1 is "Reading".
        assertEquals("Reading", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog.getListView()).performItemClick(1);
        // Clicking a folder collects the resource there and then finishes the activity.
        Backend.await(activity::isFinishing);

        // The result intent carries a new Resource with the same key, the picked folder and an id
        // set by the collect.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Resource copy = shadowOf(activity).getResultIntent().getParcelableExtra("resource");
        assertEquals("book-42", copy.getKey());
        assertEquals(folder, copy.getFolderId());
        assertTrue(copy.getId() != null);
    }

    @Test
    public void alreadyCollectedResourceOnlyToasts() throws Exception {
        String folder = backend.collect.addFolder("u1", "Maths");
        // Collecting through the API beforehand makes the activity's state check find the resource
        // already in a folder.
        RequestFactory.create().service(CollectApi.class).collect("u1", folder, "book-42", "Calculus notes").execute();
        ForwardActivity activity = open();
        Backend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(com.elnoren.mobile.R.string.bookCollections_collectionalreadyexit),
                ShadowToast.getTextOfLatestToast());
        // No folder dialog appears, and the activity stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void finishingActivitySkipsTheFlow() {
        backend.stop(); // the activity's own request fails, so only the calls below reach the callback
        ActivityController<ForwardActivity> controller = Robolectric.buildActivity(ForwardActivity.class,
                new Intent().putExtra("resource", resource)).setup();
        controller.get().finish();
        // Both an empty not-collected state and a collected state are delivered to a finishing
        // activity, and neither may show a toast or a dialog.
        new ForwardCollectCallback(controller.get(), resource).onCollectState("", "", false);
        new ForwardCollectCallback(controller.get(), resource).onCollectState("r1", "f1", true);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
