/*
 * Titles the reward list of a note with the reward count passed in the Intent.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;

/**
 * The rewards of a note ("id", category "category", by "createid"), under their count
 * ("rewardCount").
 */
public class RewardUserListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "rewardCount" formats as 0.
        setTitle(getString(R.string.reward_user_list_title, getIntent().getIntExtra("rewardCount", 0)));
    }
}
