/*
 * Opens a class's task screen from the class id, course id and type extras and shows the class id
 * under the title.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;

/** The tasks of a class ("classId") of a course ("courseId"). */
public class ClassTaskActivity extends AppCompatActivity {

    /**
     * "type" goes into the Intent but isn't read by onCreate here.
     */
    public static void start(Context context, String classId, String courseId, int type) {
        context.startActivity(new Intent(context, ClassTaskActivity.class).putExtra("classId", classId)
                .putExtra("courseId", courseId).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.class_task_title);
        // Needs a theme with an action bar, because getSupportActionBar returns null otherwise.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("classId"));
    }
}
