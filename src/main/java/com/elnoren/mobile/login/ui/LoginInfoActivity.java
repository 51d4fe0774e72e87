/*
 * Shows a user's profile for the puid in the Intent. The puid is displayed at once, and the avatar
 * and name are filled in when ContactInfoLoader answers. If the load fails, a placeholder avatar
 * appears and the puid stands in for the name.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.mobile.contacts.data.loader.ContactInfoLoader;
import lib.common.util.ImageLoadUtils;

/** A user's profile: avatar, name and id of the user the Intent's puid names. */
public class LoginInfoActivity extends AppCompatActivity {

    /**
     * "uid" is put in the Intent, but onCreate reads only "puid".
     */
    public static void start(Context context, String uid, String puid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);
        final String puid = getIntent().getStringExtra("puid");
        final ImageView avatarView = findViewById(R.id.iv_avatar);
        final TextView nameView = findViewById(R.id.tv_name);
        ((TextView) findViewById(R.id.tv_puid)).setText(puid);
        ContactInfoLoader.getInstance(this).loadContactInfo(puid, new ContactInfoLoader.ContactInfoCallback() {
            @Override
            public void onSuccess(ContactPersonInfo contactPersonInfo) {
                // The callback may arrive after the activity is gone; then it returns before
                // touching any view.
                if (ImageLoadUtils.isActivityDestroyed(LoginInfoActivity.this)) return;
                ImageLoadUtils.displayImage(LoginInfoActivity.this, contactPersonInfo.getPic(), avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                nameView.setText(contactPersonInfo.getShowName());
            }

            @Override
            public void onFail() {
                if (ImageLoadUtils.isActivityDestroyed(LoginInfoActivity.this)) return;
                // An empty url leaves the default head-portrait placeholder in place.
                ImageLoadUtils.displayImage(LoginInfoActivity.this, "", avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                // With no contact info, the puid is shown as the name, so the name field is never
                // left blank.
                nameView.setText(puid);
            }
        });
    }
}
