/*
 * Sets the screen title from the noteBookName extra and shows a ListPage built from a notes
 * request for the noteBookCid extra and the signed-in account's uid.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.study.account.AccountManager;

import app.note.detail.ListPage;

/** A shared notebook's notes by title: the notebook "noteBookCid", under its name "noteBookName". */
public class ShareNoteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("noteBookName"));
        String uid = AccountManager.getInstance().getAccount().getUid();
        setContentView(ListPage.create(this, null, ListPage.api().notes(getIntent().getStringExtra("noteBookCid"), uid), "title"));
    }
}
