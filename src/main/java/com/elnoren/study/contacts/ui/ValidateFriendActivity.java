/*
 * The static starter packs uid and the isVerify flag into the intent. onCreate builds a one-column
 * page in code: a message field, shown only when verification is asked for, and a send button. The
 * button sets the result and finishes the activity.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * Asks to add a user ("uid") as a friend, with a verification message where "isVerify" asks for
 * one; sending hands back RESULT_OK with the "uid" and the "message".
 */
public class ValidateFriendActivity extends AppCompatActivity {

    public static void startForResult(Activity activity, int requestCode, String uid, boolean isVerify) {
        activity.startActivityForResult(new Intent(activity, ValidateFriendActivity.class).putExtra("uid", uid)
                .putExtra("isVerify", isVerify), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.validate_friend_title);
        final EditText message = new EditText(this);
        message.setHint(R.string.validate_friend_hint);
        // Without isVerify the field is gone but still read on send, so the result then carries an
        // empty message.
        message.setVisibility(getIntent().getBooleanExtra("isVerify", false) ? View.VISIBLE : View.GONE);
        Button send = new Button(this);
        send.setText(R.string.validate_friend_send);
        send.setOnClickListener(v -> {
            // The uid is echoed back from the starting intent, so the caller can match the answer
            // to the user it asked about. Leaving the page any other way leaves the result at
            // RESULT_CANCELED with no data.
            setResult(RESULT_OK, new Intent().putExtra("uid", getIntent().getStringExtra("uid"))
                    .putExtra("message", message.getText().toString()));
            finish();
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(message);
        page.addView(send);
        setContentView(page);
    }
}
