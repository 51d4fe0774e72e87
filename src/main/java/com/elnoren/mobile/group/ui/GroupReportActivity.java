/*
 * Opens the report screen for the thing named in the Intent's "args" Bundle and shows its type and
 * source id under the title.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;

/**
 * The report screen, for what its "args" Bundle names: the reported thing's "type" and
 * "sourceIdstr" (or "sourceId"), reported by "uid"/"puid".
 */
public class GroupReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "args" Bundle makes the reads below throw, so callers must always supply it.
        Bundle args = getIntent().getBundleExtra("args");
        String source = args.getString("sourceIdstr");
        setTitle(R.string.group_report_title);
        // The string id wins when present. Otherwise the long "sourceId" is shown, which is 0 when
        // absent: type "note" with no string id and no long id shows "note 0".
        getSupportActionBar().setSubtitle(args.getString("type") + " " + (source != null ? source : args.getLong("sourceId")));
    }
}
